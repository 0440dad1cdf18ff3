/*
 * Supplies a lasting token for this install, checking in turn the static cache, the preferences
 * and a file, and creating one only when all three are empty. Each hit fills the faster layers: a
 * file hit saves to preferences, and a new token is saved to the file and to preferences.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.Random;
import java.util.UUID;

public class TokenManager {

    /**
     * Cache shared by all callers; TextUtils.isEmpty treats null and "" alike, so both mean not
     * yet loaded.
     */
    public static String token;

    /**
     * 获取存储的token,如果为空，则自生成保存
     *
     * @param context Context
     */
    public static String getToken(Context context) {
        // 直接返回token变量
        if (!TextUtils.isEmpty(token)) {
            return token;
        }

        // 从preference里面获取
        String token = PrefsStore.getInstance(context).getToken();

        if (!TextUtils.isEmpty(token)) {
            TokenManager.token = token;
            return token;
        }

        // 从指定文件中读取数据返回token
        token = FileStorage.readFromFile(context, StoragePaths.textFilePath);
        if (!TextUtils.isEmpty(token)) {
            TokenManager.token = token;
            PrefsStore.getInstance(context).setToken(token);
            return token;
        }

        // 自己生成token
        token = generateToken(context);
        TokenManager.token = token;
        FileStorage.writeToFile(context, token, StoragePaths.textFilePath);
        PrefsStore.getInstance(context).setToken(token);

        return token;
    }

    /**
     * 生成token
     *
     * @param context Context
     */
    public static String generateToken(Context context) {
        // Checks preferences again and returns a saved token if one exists.
        String temptoken = PrefsStore.getInstance(context).getToken();
        if (!TextUtils.isEmpty(temptoken)) {
            return temptoken;
        }
        String uuid = generateUuid();
        long timestamp = System.currentTimeMillis();
        String random = randomString(5);

        // A 36-character UUID, then the current milliseconds, then 5 random characters, joined
        // with no separator.
        String res = uuid + timestamp + random;

        return res;
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static String randomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // 62 equals the alphabet length, 26 + 26 + 10, so every index drawn is valid.
            int num = random.nextInt(62);
            buf.append(str.charAt(num));
        }

        return buf.toString();
    }

}
