// Stand-in backend for the seniors dating app (com.lorvator.seniors): the hosts the app names
// literally, served on 127.0.0.1:80 (http) and :443 (https) and told apart by the Host header:
// - object storage (oss-us-west-1.aliyuncs.com, bucket "odatings"): PUT with the temporary
//   credentials FIND_OSS_BUCKET issued, GET back;
// - the image host (img.photos.example): the stored objects, resized and blurred as the app's
//   x-oss-process=image/resize and blur ask; gift art from catalogue.json as plain coloured discs;
// - the face-check API (aip.baidubce.com): token, then detect, which finds one face in any image
//   javax.imageio can decode;
// - the app's default host (www.app-host.example/senior/): the same API as the base URL.
// The key and trust stores are made with the JDK's keytool, for the names in stubs/server/hosts.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class LiteralHosts {

    static final String PASSWORD = "changeit";
    private static final String BUCKET = "odatings";

    private final StubServer server;
    private final File objects;
    private final Set<String> faceTokens = new HashSet<>();
    private final HttpServer http;
    private final HttpsServer https;

    LiteralHosts(StubServer server, File tlsDir) throws Exception {
        this.server = server;
        this.objects = new File(server.outbox().getParentFile(), "objects");
        File keystore = makeStores(tlsDir, hostNames());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpHandler handler = this::dispatch;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", handler);
            s.setExecutor(Executors.newFixedThreadPool(8));
            s.start();
        }
    }

    void stop() {
        http.stop(0);
        https.stop(0);
    }

    /** The names the hosts file maps to this machine. */
    static List<String> hostNames() throws IOException {
        List<String> names = new ArrayList<>();
        for (String line : Files.readAllLines(new File(StubServer.setting("stubserver.hostsFile", "stubs/server/hosts")).toPath())) {
            String[] parts = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < parts.length; i++) names.add(parts[i]);
        }
        return names;
    }

    /** Makes tlsDir/keystore.p12 and tlsDir/truststore.p12 with keytool unless they exist; returns the key store. */
    static File makeStores(File tlsDir, List<String> names) throws IOException, InterruptedException {
        File keystore = new File(tlsDir, "keystore.p12"), truststore = new File(tlsDir, "truststore.p12");
        if (keystore.isFile() && truststore.isFile()) return keystore;
        tlsDir.mkdirs();
        keystore.delete();
        truststore.delete();
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String n : names) san.append(",dns:").append(n);
        san.append(",dns:*.oss-us-west-1.aliyuncs.com");
        File cert = new File(tlsDir, "stub.crt");
        keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stub literal hosts", "-ext", san.toString(), "-keystore", keystore.getPath(),
                "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-rfc", "-alias", "stub", "-keystore", keystore.getPath(), "-storepass", PASSWORD, "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cert.getPath(), "-keystore", truststore.getPath(),
                "-storetype", "PKCS12", "-storepass", PASSWORD);
        return keystore;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    // ---------------------------------------------------------------- dispatch

    private void dispatch(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
        String path = ex.getRequestURI().getPath();
        try {
            if (host.equals("www.app-host.example") && path.startsWith("/senior/")) {
                server.serve(ex, path.substring("/senior/".length()));
            } else if (host.equals("aip.baidubce.com")) {
                face(ex, path);
            } else if (host.endsWith("aliyuncs.com")) {
                oss(ex, host, path);
            } else if (host.equals("img.photos.example")) {
                image(ex, path.substring(1));
            } else {
                StubServer.send(ex, 404, "text/plain", ("unknown host " + host).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static String query(HttpExchange ex, String key) {
        String q = ex.getRequestURI().getRawQuery();
        Matcher m = Pattern.compile("(?:^|&)" + key + "=([^&]*)").matcher(q == null ? "" : q);
        return m.find() ? java.net.URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : null;
    }

    // ---------------------------------------------------------------- face check

    private void face(HttpExchange ex, String path) throws IOException {
        JsonObject o = new JsonObject();
        if (path.equals("/oauth/2.0/token")) {
            // Only grant_type and the presence of client_id are checked here; client_secret is
            // never read, whereas the Baidu token endpoint needs a matching id and secret.
            if (!"client_credentials".equals(query(ex, "grant_type")) || query(ex, "client_id") == null) {
                o.addProperty("error", "invalid_client");
                o.addProperty("error_description", "unknown client id");
            } else {
                String token = "24." + Smtp.md5(query(ex, "client_id") + System.nanoTime());
                // Tokens are only ever added to faceTokens, never removed, so detect keeps
                // accepting a token until the process stops, whatever expires_in says; the Baidu
                // service rejects tokens once their lifetime ends.
                synchronized (faceTokens) {
                    faceTokens.add(token);
                }
                o.addProperty("access_token", token);
                o.addProperty("expires_in", 2592000);
            }
        } else if (path.equals("/rest/2.0/face/v3/detect")) {
            boolean known;
            synchronized (faceTokens) {
                known = faceTokens.contains(query(ex, "access_token"));
            }
            if (!known) {
                o.addProperty("error_code", 110);
                o.addProperty("error_msg", "Access token invalid or no longer valid");
            } else {
                JsonObject b = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                BufferedImage img = null;
                try {
                    img = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(Api.need(b, "image"))));
                } catch (RuntimeException | IOException unreadable) {
                    // not an image: no face
                }
                o.addProperty("log_id", System.nanoTime());
                o.addProperty("timestamp", System.currentTimeMillis() / 1000);
                o.addProperty("cached", 0);
                if (img == null) {
                    o.addProperty("error_code", 222202);
                    o.addProperty("error_msg", "pic not has face");
                    o.add("result", null);
                } else {
                    JsonObject loc = new JsonObject(), f = new JsonObject(), r = new JsonObject();
                    // No face detection is done in this stub. Any picture ImageIO decodes is
                    // reported as exactly one face with probability 1, boxed over the centre half
                    // of the image. An 800 × 600 image gives left 200, top 150, width 400 and
                    // height 300. The Baidu service finds the faces that are really there.
                    loc.addProperty("left", img.getWidth() / 4);
                    loc.addProperty("top", img.getHeight() / 4);
                    loc.addProperty("width", img.getWidth() / 2);
                    loc.addProperty("height", img.getHeight() / 2);
                    loc.addProperty("rotation", 0);
                    f.addProperty("face_token", Smtp.md5(b.get("image").getAsString()));
                    f.add("location", loc);
                    f.addProperty("face_probability", 1);
                    JsonArray list = new JsonArray();
                    list.add(f);
                    r.addProperty("face_num", 1);
                    r.add("face_list", list);
                    o.addProperty("error_code", 0);
                    o.addProperty("error_msg", "SUCCESS");
                    o.add("result", r);
                }
            }
        } else {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        StubServer.send(ex, 200, "application/json;charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- object storage and images

    private void oss(HttpExchange ex, String host, String path) throws IOException {
        String key;
        if (host.startsWith(BUCKET + ".")) {
            key = path.substring(1);
        } else if (path.startsWith("/" + BUCKET + "/")) {
            key = path.substring(BUCKET.length() + 2);
        } else {
            ossError(ex, 404, "NoSuchBucket", "The bucket does not exist");
            return;
        }
        if (key.isEmpty() || key.contains("..")) {
            ossError(ex, 400, "InvalidObjectName", "Bad object name");
            return;
        }
        String method = ex.getRequestMethod();
        if (method.equals("GET") || method.equals("HEAD")) {
            image(ex, key);
            return;
        }
        if (!method.equals("PUT")) {
            ossError(ex, 405, "MethodNotAllowed", "Only PUT and GET are served");
            return;
        }
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        // Only the access key id between "OSS " and the last colon is used, together with the
        // security token. The signature after that colon is never verified, unlike OSS, which
        // recomputes the signature over the request and rejects a mismatch.
        String id = auth.startsWith("OSS ") && auth.contains(":") ? auth.substring(4, auth.lastIndexOf(':')) : "";
        boolean allowed;
        synchronized (server.store()) {
            Store.Cred c = server.store().ossCreds.get(id);
            allowed = c != null && c.expires > System.currentTimeMillis()
                    && c.securityToken.equals(ex.getRequestHeaders().getFirst("x-oss-security-token"));
        }
        if (!allowed) {
            ossError(ex, 403, "InvalidAccessKeyId", "The access key is unknown or has expired");
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        File f = new File(objects, key);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), body);
        StringBuilder etag = new StringBuilder();
        try {
            for (byte x : MessageDigest.getInstance("MD5").digest(body)) etag.append(String.format("%02X", x));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        ex.getResponseHeaders().set("ETag", "\"" + etag + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", Smtp.md5(key + System.nanoTime()).substring(0, 24));
        StubServer.send(ex, 200, "application/xml", new byte[0]);
    }

    private static void ossError(HttpExchange ex, int status, String code, String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>0</RequestId></Error>";
        // The request id is always "0" in this stub's errors, while OSS gives each request its own
        // id.
        ex.getResponseHeaders().set("x-oss-request-id", "0");
        StubServer.send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange ex, String key) throws IOException {
        File f = new File(objects, key);
        byte[] bytes = f.isFile() && !key.contains("..") ? Files.readAllBytes(f.toPath()) : giftArt(key);
        if (bytes == null) {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = Files.probeContentType(f.toPath());
        String process = String.valueOf(query(ex, "x-oss-process"));
        // The pattern matches only when h_ comes before w_, and scaled draws to exactly w × h,
        // stretching the picture. OSS takes these parameters in any order and by default keeps the
        // aspect ratio.
        Matcher m = Pattern.compile("image/resize,.*h_(\\d+),w_(\\d+)").matcher(process);
        // Radius and sigma are used as given, without the range check that OSS applies to
        // blur,r_,s_.
        Matcher blur = Pattern.compile("blur,r_(\\d+),s_(\\d+)").matcher(process);
        boolean resize = m.find(), blurs = blur.find();
        if (resize || blurs) {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(bytes));
            if (src != null) {
                if (resize) src = scaled(src, Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1)));
                if (blurs) src = blurred(src, Integer.parseInt(blur.group(1)), Integer.parseInt(blur.group(2)));
                bytes = png(src);
                type = "image/png";
            }
        }
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            ex.sendResponseHeaders(200, -1);
            return;
        }
        StubServer.send(ex, 200, type == null ? "application/octet-stream" : type, bytes);
    }

    private static BufferedImage scaled(BufferedImage src, int w, int h) {
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return out;
    }

    /** A Gaussian blur of radius r and sigma s, as x-oss-process's blur,r_,s_: one pass each way, edges clamped. */
    private static BufferedImage blurred(BufferedImage src, int r, int s) {
        int w = src.getWidth(), h = src.getHeight();
        double[] k = new double[2 * r + 1];
        double sum = 0;
        for (int i = -r; i <= r; i++) sum += k[i + r] = Math.exp(-i * i / (2.0 * s * s));
        for (int i = 0; i < k.length; i++) k[i] /= sum;
        int[] px = blurRowsAndTranspose(blurRowsAndTranspose(src.getRGB(0, 0, w, h, null, 0, w), w, h, k), h, w, k);
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        out.setRGB(0, 0, w, h, px, 0, w);
        return out;
    }

    /** Blurs each row of the w × h ARGB pixels with the kernel k; the result is transposed (h × w). */
    private static int[] blurRowsAndTranspose(int[] px, int w, int h, double[] k) {
        int r = k.length / 2;
        int[] out = new int[px.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double[] c = new double[4];
                for (int i = -r; i <= r; i++) {
                    int p = px[y * w + Math.min(w - 1, Math.max(0, x + i))];
                    for (int ch = 0; ch < 4; ch++) c[ch] += k[i + r] * (p >>> (8 * ch) & 0xff);
                }
                int v = 0;
                for (int ch = 0; ch < 4; ch++) v |= Math.min(255, (int) Math.round(c[ch])) << (8 * ch);
                out[x * h + y] = v;
            }
        }
        return out;
    }

    /** A gift's icon or animation file (gifts/CODE.png, gifts/CODE.svga): a disc in the gift's colour, as PNG. */
    private byte[] giftArt(String key) throws IOException {
        Matcher m = Pattern.compile("gifts/(\\w+)\\.(png|svga)").matcher(key);
        if (!m.matches()) return null;
        for (JsonElement e : server.catalogue().getAsJsonArray("gifts")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("code").getAsString().equals(m.group(1))) {
                BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
                Graphics2D gr = img.createGraphics();
                gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                gr.setColor(Color.decode(g.get("color").getAsString()));
                gr.fillOval(4, 4, 88, 88);
                gr.dispose();
                return png(img);
            }
        }
        return null;
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
