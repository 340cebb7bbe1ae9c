-- Readable source of the app's bundled database (raw resource "app", copied by AppDataManager).
-- The build turns this file into res/raw/app.db. Read by AppDataManager (dictionaries), LocationHelper
-- (country/state/city), DeviceHelper (UserDevice) and EmailHelper (EmailCache).
PRAGMA user_version = 5;

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

-- Option lists of the profile and search fields: keyid is the dictionary id of seniors
-- data/SMMDataID; desc is JSON [[label, id, (extra)], ...] where extra is the gender style
-- (man, woman, couple) or the profile sentence of children, pets, drinking and smoking.
-- (code, type) is the key of the two-id lookup: code is the dictionary id, type 0.
-- DictionaryTable_JP holds the same lists for Japan.
CREATE TABLE DictionaryTable (keyid INTEGER PRIMARY KEY, code TEXT NOT NULL, "desc" TEXT NOT NULL, type INTEGER NOT NULL DEFAULT 0);
CREATE TABLE DictionaryTable_JP (keyid INTEGER PRIMARY KEY, code TEXT NOT NULL, "desc" TEXT NOT NULL, type INTEGER NOT NULL DEFAULT 0);

INSERT INTO DictionaryTable (keyid, code, "desc", type) VALUES
-- SMOKING
(3, '3', '[["Never", "1", "Doesn''t smoke"], ["Socially", "2", "Smokes socially"], ["Regularly", "4", "Smokes regularly"], ["Trying to quit", "8", "Trying to quit smoking"]]', 0),
-- BODY_TYPE
(6, '6', '[["Slim", "1"], ["Average", "2"], ["Athletic", "4"], ["Curvy", "8"], ["A few extra pounds", "16"]]', 0),
-- LANGUAGE
(11, '11', '[["English", "1"], ["Spanish", "2"], ["French", "4"], ["German", "8"], ["Chinese", "16"], ["Japanese", "32"]]', 0),
-- HAVE_PETS
(12, '12', '[["None", "1", "No pets"], ["Dog", "2", "Has a dog"], ["Cat", "4", "Has a cat"], ["Other", "8", "Has pets"]]', 0),
-- EDUCATION
(21, '21', '[["High school", "1"], ["Some college", "2"], ["Associate degree", "4"], ["Bachelor''s degree", "8"], ["Master''s degree", "16"], ["Doctorate", "32"], ["Other", "64"]]', 0),
-- ETHNICITY
(22, '22', '[["Asian", "1"], ["Black", "2"], ["Hispanic / Latino", "4"], ["Middle Eastern", "8"], ["White", "16"], ["Other", "32"]]', 0),
-- HEIGHT
(23, '23', '[["4 ft 11 in (150 cm)", "150"], ["5 ft 1 in (155 cm)", "155"], ["5 ft 3 in (160 cm)", "160"], ["5 ft 5 in (165 cm)", "165"], ["5 ft 7 in (170 cm)", "170"], ["5 ft 9 in (175 cm)", "175"], ["5 ft 11 in (180 cm)", "180"], ["6 ft 1 in (185 cm)", "185"], ["6 ft 3 in (190 cm)", "190"], ["6 ft 5 in (195 cm)", "195"]]', 0),
-- OCCUPATION
(24, '24', '[["Retired", "1"], ["Education", "2"], ["Healthcare", "4"], ["Business / Finance", "8"], ["Engineering", "16"], ["Arts / Media", "32"], ["Self-employed", "64"], ["Other", "16384"]]', 0),
-- GENDER
(26, '26', '[["Man", "2", "man"], ["Woman", "1", "woman"], ["Couple", "3", "couple"]]', 0),
-- EYE_COLOR
(28, '28', '[["Black", "1"], ["Blue", "2"], ["Brown", "4"], ["Gray", "8"], ["Green", "16"], ["Hazel", "32"], ["Other", "128"]]', 0),
-- PERSONALITY
(29, '29', '[["Easygoing", "1"], ["Cheerful", "2"], ["Caring", "4"], ["Honest", "8"], ["Adventurous", "16"], ["Quiet", "32"]]', 0),
-- INCOME
(30, '30', '[["Less than $25,000", "1"], ["$25,000 - $50,000", "2"], ["$50,000 - $100,000", "4"], ["More than $100,000", "8"], ["Prefer not to say", "16"]]', 0),
-- MUSIC_PREFER
(31, '31', '[["Classical", "1"], ["Jazz", "2"], ["Country", "4"], ["Rock", "8"], ["Pop", "16"], ["Oldies", "32"]]', 0),
-- HAVE_CHILDREN
(34, '34', '[["No", "1", "No children"], ["Yes, living with me", "2", "Has children living at home"], ["Yes, living away", "4", "Has grown-up children"], ["Prefer not to say", "8", "Prefers not to say about children"]]', 0),
-- RELIGION
(40, '40', '[["Agnostic", "1"], ["Atheist", "2"], ["Buddhist", "4"], ["Catholic", "8"], ["Christian", "16"], ["Hindu", "32"], ["Jewish", "64"], ["Muslim", "128"], ["Spiritual", "256"], ["Other", "512"]]', 0),
-- DRINKING
(42, '42', '[["Never", "1", "Doesn''t drink"], ["Socially", "2", "Drinks socially"], ["Regularly", "4", "Drinks regularly"]]', 0),
-- POLITICAL
(43, '43', '[["Liberal", "1"], ["Moderate", "2"], ["Conservative", "4"], ["Not political", "8"], ["Libertarian", "16"], ["Other", "32"]]', 0),
-- HAIR_COLOR
(48, '48', '[["Black", "1"], ["Blonde", "2"], ["Brown", "4"], ["Red", "8"], ["Gray", "16"], ["White", "32"], ["Bald", "64"], ["Other", "256"]]', 0),
-- AGE
(52, '52', '[["18", "18"], ["19", "19"], ["20", "20"], ["21", "21"], ["22", "22"], ["23", "23"], ["24", "24"], ["25", "25"], ["26", "26"], ["27", "27"], ["28", "28"], ["29", "29"], ["30", "30"], ["31", "31"], ["32", "32"], ["33", "33"], ["34", "34"], ["35", "35"], ["36", "36"], ["37", "37"], ["38", "38"], ["39", "39"], ["40", "40"], ["41", "41"], ["42", "42"], ["43", "43"], ["44", "44"], ["45", "45"], ["46", "46"], ["47", "47"], ["48", "48"], ["49", "49"], ["50", "50"], ["51", "51"], ["52", "52"], ["53", "53"], ["54", "54"], ["55", "55"], ["56", "56"], ["57", "57"], ["58", "58"], ["59", "59"], ["60", "60"], ["61", "61"], ["62", "62"], ["63", "63"], ["64", "64"], ["65", "65"], ["66", "66"], ["67", "67"], ["68", "68"], ["69", "69"], ["70", "70"], ["71", "71"], ["72", "72"], ["73", "73"], ["74", "74"], ["75", "75"], ["76", "76"], ["77", "77"], ["78", "78"], ["79", "79"], ["80", "80"], ["81", "81"], ["82", "82"], ["83", "83"], ["84", "84"], ["85", "85"], ["86", "86"], ["87", "87"], ["88", "88"], ["89", "89"], ["90", "90"], ["91", "91"], ["92", "92"], ["93", "93"], ["94", "94"], ["95", "95"], ["96", "96"], ["97", "97"], ["98", "98"], ["99", "99"]]', 0),
-- INTEREST
(53, '53', '[["Travel", "51"], ["Cooking", "52"], ["Gardening", "53"], ["Reading", "54"], ["Yoga", "55"], ["Star Wars", "56"], ["Social debate", "57"], ["Dancing", "58"], ["Golf", "59"], ["Fishing", "60"]]', 0);

INSERT INTO DictionaryTable_JP (keyid, code, "desc", type) VALUES
-- SMOKING
(3, '3', '[["吸わない", "1", "タバコは吸わない"], ["付き合い程度", "2", "付き合い程度に吸う"], ["よく吸う", "4", "よくタバコを吸う"], ["禁煙中", "8", "禁煙中"]]', 0),
-- BODY_TYPE
(6, '6', '[["細身", "1"], ["普通", "2"], ["筋肉質", "4"], ["ぽっちゃり", "8"], ["少しふくよか", "16"]]', 0),
-- LANGUAGE
(11, '11', '[["英語", "1"], ["スペイン語", "2"], ["フランス語", "4"], ["ドイツ語", "8"], ["中国語", "16"], ["日本語", "32"]]', 0),
-- HAVE_PETS
(12, '12', '[["いない", "1", "ペットはいない"], ["犬", "2", "犬を飼っている"], ["猫", "4", "猫を飼っている"], ["その他", "8", "ペットを飼っている"]]', 0),
-- EDUCATION
(21, '21', '[["高校", "1"], ["大学中退", "2"], ["短大", "4"], ["大学", "8"], ["修士", "16"], ["博士", "32"], ["その他", "64"]]', 0),
-- ETHNICITY
(22, '22', '[["アジア系", "1"], ["アフリカ系", "2"], ["ヒスパニック系", "4"], ["中東系", "8"], ["白人", "16"], ["その他", "32"]]', 0),
-- HEIGHT
(23, '23', '[["150 cm", "150"], ["155 cm", "155"], ["160 cm", "160"], ["165 cm", "165"], ["170 cm", "170"], ["175 cm", "175"], ["180 cm", "180"], ["185 cm", "185"], ["190 cm", "190"], ["195 cm", "195"]]', 0),
-- OCCUPATION
(24, '24', '[["退職", "1"], ["教育", "2"], ["医療", "4"], ["ビジネス・金融", "8"], ["技術職", "16"], ["芸術・メディア", "32"], ["自営業", "64"], ["その他", "16384"]]', 0),
-- GENDER
(26, '26', '[["男性", "2", "man"], ["女性", "1", "woman"], ["カップル", "3", "couple"]]', 0),
-- EYE_COLOR
(28, '28', '[["黒", "1"], ["青", "2"], ["茶色", "4"], ["グレー", "8"], ["緑", "16"], ["ヘーゼル", "32"], ["その他", "128"]]', 0),
-- PERSONALITY
(29, '29', '[["おおらか", "1"], ["明るい", "2"], ["思いやりがある", "4"], ["誠実", "8"], ["冒険好き", "16"], ["物静か", "32"]]', 0),
-- INCOME
(30, '30', '[["300万円未満", "1"], ["300万〜600万円", "2"], ["600万〜1000万円", "4"], ["1000万円以上", "8"], ["答えたくない", "16"]]', 0),
-- MUSIC_PREFER
(31, '31', '[["クラシック", "1"], ["ジャズ", "2"], ["カントリー", "4"], ["ロック", "8"], ["ポップ", "16"], ["オールディーズ", "32"]]', 0),
-- HAVE_CHILDREN
(34, '34', '[["いない", "1", "子どもはいない"], ["いる（同居）", "2", "子どもと同居している"], ["いる（別居）", "4", "子どもは独立している"], ["答えたくない", "8", "子どもについては答えたくない"]]', 0),
-- RELIGION
(40, '40', '[["不可知論", "1"], ["無神論", "2"], ["仏教", "4"], ["カトリック", "8"], ["キリスト教", "16"], ["ヒンドゥー教", "32"], ["ユダヤ教", "64"], ["イスラム教", "128"], ["スピリチュアル", "256"], ["その他", "512"]]', 0),
-- DRINKING
(42, '42', '[["飲まない", "1", "お酒は飲まない"], ["付き合い程度", "2", "付き合い程度に飲む"], ["よく飲む", "4", "よくお酒を飲む"]]', 0),
-- POLITICAL
(43, '43', '[["リベラル", "1"], ["中道", "2"], ["保守", "4"], ["政治に関心なし", "8"], ["リバタリアン", "16"], ["その他", "32"]]', 0),
-- HAIR_COLOR
(48, '48', '[["黒", "1"], ["金髪", "2"], ["茶色", "4"], ["赤毛", "8"], ["グレー", "16"], ["白髪", "32"], ["スキンヘッド", "64"], ["その他", "256"]]', 0),
-- AGE
(52, '52', '[["18", "18"], ["19", "19"], ["20", "20"], ["21", "21"], ["22", "22"], ["23", "23"], ["24", "24"], ["25", "25"], ["26", "26"], ["27", "27"], ["28", "28"], ["29", "29"], ["30", "30"], ["31", "31"], ["32", "32"], ["33", "33"], ["34", "34"], ["35", "35"], ["36", "36"], ["37", "37"], ["38", "38"], ["39", "39"], ["40", "40"], ["41", "41"], ["42", "42"], ["43", "43"], ["44", "44"], ["45", "45"], ["46", "46"], ["47", "47"], ["48", "48"], ["49", "49"], ["50", "50"], ["51", "51"], ["52", "52"], ["53", "53"], ["54", "54"], ["55", "55"], ["56", "56"], ["57", "57"], ["58", "58"], ["59", "59"], ["60", "60"], ["61", "61"], ["62", "62"], ["63", "63"], ["64", "64"], ["65", "65"], ["66", "66"], ["67", "67"], ["68", "68"], ["69", "69"], ["70", "70"], ["71", "71"], ["72", "72"], ["73", "73"], ["74", "74"], ["75", "75"], ["76", "76"], ["77", "77"], ["78", "78"], ["79", "79"], ["80", "80"], ["81", "81"], ["82", "82"], ["83", "83"], ["84", "84"], ["85", "85"], ["86", "86"], ["87", "87"], ["88", "88"], ["89", "89"], ["90", "90"], ["91", "91"], ["92", "92"], ["93", "93"], ["94", "94"], ["95", "95"], ["96", "96"], ["97", "97"], ["98", "98"], ["99", "99"]]', 0),
-- INTEREST
(53, '53', '[["旅行", "51"], ["料理", "52"], ["ガーデニング", "53"], ["読書", "54"], ["ヨガ", "55"], ["スター・ウォーズ", "56"], ["ディベート", "57"], ["ダンス", "58"], ["ゴルフ", "59"], ["釣り", "60"]]', 0);

-- Region picker (RegionSelectDialog): a state's parent is its country, a city's parent its state.
CREATE TABLE country (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE state (id INTEGER PRIMARY KEY, name TEXT NOT NULL, parent INTEGER NOT NULL REFERENCES country (id));
CREATE TABLE city (id INTEGER PRIMARY KEY, name TEXT NOT NULL, parent INTEGER NOT NULL REFERENCES state (id));
CREATE INDEX state_parent ON state (parent);
CREATE INDEX city_parent ON city (parent);

INSERT INTO country (id, name) VALUES
(1, 'United States'),
(2, 'Canada'),
(3, 'United Kingdom'),
(4, 'Australia'),
(5, 'Japan');

INSERT INTO state (id, name, parent) VALUES
(1, 'California', 1),
(2, 'Florida', 1),
(3, 'New York', 1),
(4, 'Texas', 1),
(5, 'Ontario', 2),
(6, 'British Columbia', 2),
(7, 'England', 3),
(8, 'Scotland', 3),
(9, 'New South Wales', 4),
(10, 'Victoria', 4),
(11, 'Tokyo', 5),
(12, 'Osaka', 5);

INSERT INTO city (id, name, parent) VALUES
(1, 'Los Angeles', 1),
(2, 'San Diego', 1),
(3, 'San Francisco', 1),
(4, 'Miami', 2),
(5, 'Orlando', 2),
(6, 'Tampa', 2),
(7, 'Buffalo', 3),
(8, 'New York', 3),
(9, 'Austin', 4),
(10, 'Dallas', 4),
(11, 'Houston', 4),
(12, 'Ottawa', 5),
(13, 'Toronto', 5),
(14, 'Vancouver', 6),
(15, 'Victoria', 6),
(16, 'London', 7),
(17, 'Manchester', 7),
(18, 'Edinburgh', 8),
(19, 'Glasgow', 8),
(20, 'Newcastle', 9),
(21, 'Sydney', 9),
(22, 'Geelong', 10),
(23, 'Melbourne', 10),
(24, 'Hachioji', 11),
(25, 'Shinjuku', 11),
(26, 'Osaka', 12),
(27, 'Sakai', 12);

-- The device id cached on this phone (DeviceHelper).
CREATE TABLE UserDevice (id INTEGER PRIMARY KEY AUTOINCREMENT, deviceId TEXT NOT NULL);

-- Mails that could not be sent yet (EmailHelper, SendEmailService); a sent one is deleted.
CREATE TABLE EmailCache (id INTEGER PRIMARY KEY AUTOINCREMENT, subject TEXT, content TEXT);
