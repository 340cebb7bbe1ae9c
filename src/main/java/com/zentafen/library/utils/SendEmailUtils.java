/*
 * Hands email data to SendEmailService by starting it with an Intent whose "emailInfo" extra
 * carries the item. The subject-based overload adds "senior-" to the front of the title.
 */
package com.zentafen.library.utils;

import android.content.Intent;

import com.zentafen.library.application.App;
import com.zentafen.library.entity.EmailInfo;
import com.zentafen.library.service.SendEmailService;

import java.util.List;

public class SendEmailUtils {
    public static void sendEmail(EmailInfo emailInfo) {
        Intent i = new Intent(App.mContext, SendEmailService.class);
        i.putExtra("emailInfo", emailInfo);
        App.mContext.startService(i);
    }

    public static void sendEmails(List<EmailInfo> emailInfoList) {
        // Null or empty lists start nothing. Otherwise one Intent is reused: each pass overwrites
        // the extra and starts the service again, once per list item.
        if (emailInfoList == null || emailInfoList.size() <= 0) return;
        Intent i = new Intent(App.mContext, SendEmailService.class);
        for (EmailInfo emailInfo : emailInfoList) {
            i.putExtra("emailInfo", emailInfo);
            App.mContext.startService(i);
        }
    }

    public static void sendEmail(String subject, String desc) {
        String title = "senior-" + subject;
        EmailInfo emailInfo = new EmailInfo(title, desc);
        sendEmail(emailInfo);
    }
}
