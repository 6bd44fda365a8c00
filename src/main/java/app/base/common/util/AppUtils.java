/*
 * Static helpers shared across the app, grouped around device identity, request signing, store
 * navigation, audio, bitmaps and small checks. signParams sorts the request parameters and appends
 * the MD5 of the app's own signing certificate (getAppSignatureMd5, which uses
 * getPackageSignatures and bytesToHex). It then signs that text with hmacSha1Sign, using
 * BaseMyApplication.signKey. getDeviceUuid combines getDeviceFingerprint with a serial, a wlan0
 * MAC or ANDROID_ID, and is guarded by the shared static deviceIdGenerated flag, so only its first
 * call does the work. openAppMarketComment picks a store intent from getBrandTag, checks store
 * versions with getAppVersionCode, and delegates some launches to launchMarketApp. pcmToWav
 * prepends a WavHeader to raw PCM, and the remaining methods draw bitmaps, hash or hex-encode
 * data, and test dates and device form.
 */
package app.base.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.quaderel.xgnyytbx.apcn.BaseMyApplication;

import common.app.core.util.ToastUtil;
import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AppUtils {

    /**
     * Builds a '#'-joined string of default language, OS release, model and brand, e.g.
     * "en#<release>#<model>#<brand>". When isHarmonyOs returns true, a fifth part is appended: the
     * OS tag followed directly by Build.DISPLAY, with no separator between them.
     */
    public static String getSystemInfo() {
        String systemInfo = Locale.getDefault().getLanguage() + '#' + Build.VERSION.RELEASE + '#' + Build.MODEL + '#'
                + Build.BRAND;
        if (AppUtils.isHarmonyOs()) {
            systemInfo += '#' + "HarmonyOS" + AppUtils.getDisplayVersion();
        }
        return systemInfo;
    }

    // 获取软件签名
    public static Signature[] getPackageSignatures(Context context, String packageName) {
        Signature[] signatures = null;
        // Returns null for an empty or null package name and when the package is not installed;
        // otherwise returns the signatures array from the GET_SIGNATURES lookup.
        if (TextUtils.isEmpty(packageName))
            return null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            if (null != packageInfo)
                signatures = packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return signatures;
    }

    /**
     * MD5 of the first signing certificate of the app's own package, as 32 lowercase hex digits
     * from bytesToHex. Any failure, including a null array from getPackageSignatures, is swallowed
     * and yields the empty string, which signParams then signs as it is.
     */
    public static String getAppSignatureMd5() {
        Signature[] signs = AppUtils.getPackageSignatures(BaseMyApplication.getInstance().getApplicationContext(),
                "com.quaderel.xgnyytbx");

        String app_sign = "";

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(signs[0].toByteArray());
            app_sign = AppUtils.bytesToHex(messageDigest.digest());
        } catch (Exception ignore) {
        }
        return app_sign;
    }

    /**
     * Computes HMAC-SHA1 over seed with key, both taken as UTF-8, and Base64-encodes the 20-byte
     * result into 28 characters ending in '='.
     */
    public static String hmacSha1Sign(String seed, String key, int gbk) throws UnsupportedEncodingException,
            InvalidKeyException,
            NoSuchAlgorithmException {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);

        byte[] rawHmac = mac.doFinal(seed.getBytes(StandardCharsets.UTF_8));
        // Base64.DEFAULT adds a line break, so CR and LF are stripped to keep the value usable in
        // a query.
        String result = Base64.encodeToString(rawHmac, Base64.DEFAULT).replaceAll("[\r\n]", "");
        // Only gbk == 1 URL-encodes, turning '+', '/' and '=' into %2B, %2F and %3D; any other
        // value returns the raw Base64.
        if (gbk == 1) {
            return URLEncoder.encode(result, "UTF-8");
        }
        return result;
    }

    /**
     * Keys and values must be non-null: TreeMap rejects null keys, and value.equals throws on a
     * null value.
     */
    public static String signParams(Map<String, String> params, int gbk)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException {
        // TreeMap orders keys by natural String order, so the signed text does not depend on the
        // caller's map order.
        Map<String, String> treeMap = new TreeMap<>(params);
        StringBuilder builder = new StringBuilder();
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> stringEntry : treeMap.entrySet()) {
            String key = stringEntry.getKey();
            String value = stringEntry.getValue();
            // The "signal" entry carries the signature itself, and empty values are left out of
            // both the signed text and the query.
            if (key.equals("signal") || value.equals("")) {
                continue;
            }
            // builder keeps raw values for signing, while query holds URL-encoded ones. Every pair
            // ends with '&', so appsignature is appended without adding a separator.
            builder.append(key).append("=").append(value).append("&");
            query.append(key).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
        }
        String tempForSign = builder.toString();
        // Example: {b="2", a="x y", signal="z"} gives "a=x y&b=2&appsignature=<md5>" as the text
        // to sign and "a=x+y&b=2&" as the query.
        String tempToSign = tempForSign + "appsignature=" + AppUtils.getAppSignatureMd5();
        // With gbk == 1 the result is a full query string such as "?a=x+y&b=2&signal=<url-encoded
        // signature>"; otherwise only the raw Base64 signature is returned.
        if (gbk == 1) {
            return "?" + query + "signal=" + AppUtils.hmacSha1Sign(tempToSign, BaseMyApplication.signKey, gbk);
        }
        return AppUtils.hmacSha1Sign(tempToSign, BaseMyApplication.signKey, gbk);
    }

    /**
     * 生成一串定长的伪随机的字母和数字混合的字符串
     *
     * @param _length 字符串长度
     * @return 字符串 String
     */
    public static String randomString(int _length) {
        StringBuilder sb = new StringBuilder();
        Random rand = new Random();
        int flagNumber;
        for (int i = 0; i < _length; i++) {
            // Each position is a letter or a digit with equal odds. 97 is 'a', so letters span a
            // to z, and digits are appended as decimal text. A length of zero or less yields "".
            flagNumber = rand.nextInt(2) % 2;
            if (flagNumber == 0) {
                sb.append((char) (rand.nextInt(26) + 97));
            } else {
                sb.append(rand.nextInt(10));
            }
        }
        return sb.toString();
    }

    /**
     * 在给定范围内生成伪随机整数
     *
     * @param min int
     * @param max int
     * @return int
     */
    public static int randomInt(int min, int max) {
        Random rand = new Random();
        // The result lies in [min, max), e.g. min 5 and max 8 give 5, 6 or 7. When max <= min the
        // method returns 0 rather than min.
        if (max > min) {
            return rand.nextInt(max - min) + min;
        } else {
            return 0;
        }
    }

    public static String getDisplayVersion() {
        return Build.DISPLAY;
    }

    public static String getDeviceUuid(Context context) {
        // Only the first call computes an id. It sets the shared deviceIdGenerated flag, so every
        // later call returns "" until other code clears the flag.
        if (deviceIdGenerated) {
            return "";
        }
        deviceIdGenerated = true;
        String Fingerprint = AppUtils.getDeviceFingerprint();
        String serial = "";

        // Before Android O the serial is the Build.SERIAL field read by reflection, with fixed
        // fallback text when it is null or unreadable. It is prefixed with the wlan0 MAC when one
        // is found.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                @SuppressLint("HardwareIds") Field field = Build.class.getField("SERIAL");
                Object o = field.get(null);
                if (o == null) {
                    serial = "kaouyu";
                } else {
                    serial = o.toString();
                }
            } catch (Exception exception) {
                serial = "serial";
            }
            String wlanMacAddress = getWlanMacAddress();
            if (!TextUtils.isEmpty(wlanMacAddress)) {
                serial = wlanMacAddress + serial;
            }
        } else {
            // From O onward the ANDROID_ID setting is used instead. A null or empty result falls
            // through to the fallback below.
            @SuppressLint("HardwareIds") String androidId = Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            serial = androidId;
        }

        if (TextUtils.isEmpty(Fingerprint)) {
            Fingerprint = "PsuedoID";
        }
        if (TextUtils.isEmpty(serial)) {
            serial = "kaouyu";
        }
        // Each half is an int hash widened to long, so the upper 32 bits of each half are all
        // zeros or all ones. A fingerprint hash of 1 gives a string starting
        // "00000000-0000-0001-".
        return new UUID(Fingerprint.hashCode(), serial.hashCode()).toString();
    }

    /**
     * One-shot guard for getDeviceUuid. It is public and mutable, so any caller can reset it to
     * allow another computation.
     */
    public static Boolean deviceIdGenerated = false;

    /**
     * Produces up to ten hex digits, one per non-null Build field in fixed order, each being that
     * field's length modulo 16. A 21-character field gives "5" and a 10-character field gives "a".
     * Only lengths count, so different devices can share a result.
     */
    public static String getDeviceFingerprint() {
        String[] abis = Build.SUPPORTED_ABIS;
        StringBuilder abiBuilder = new StringBuilder();
        try {
            for (String abi : abis)
                abiBuilder.append(abi);
        } catch (Exception e) {
            // A failure while joining the ABIs drops that digit entirely instead of using a
            // partial length.
            abiBuilder = null;
        }

        String report = "";
        if (Build.BOARD != null)
            report += Integer.toHexString(Build.BOARD.length() % 16);
        if (Build.BRAND != null)
            report += Integer.toHexString(Build.BRAND.length() % 16);
        if (abiBuilder != null)
            report += Integer.toHexString(abiBuilder.length() % 16);
        if (Build.DEVICE != null)
            report += Integer.toHexString(Build.DEVICE.length() % 16);
        if (Build.MANUFACTURER != null)
            report += Integer.toHexString(Build.MANUFACTURER.length() % 16);
        if (Build.MODEL != null)
            report += Integer.toHexString(Build.MODEL.length() % 16);
        if (Build.PRODUCT != null)
            report += Integer.toHexString(Build.PRODUCT.length() % 16);
        if (Build.DISPLAY != null)
            report += Integer.toHexString(Build.DISPLAY.length() % 16);
        if (Build.ID != null)
            report += Integer.toHexString(Build.ID.length() % 16);
        if (Build.FINGERPRINT != null)
            report += Integer.toHexString(Build.FINGERPRINT.length() % 16);

        return report;
    }

    /**
     * Returns -1 when the package is not installed, so callers can compare against a minimum with
     * >=.
     */
    public static long getAppVersionCode(Context ctx, String packageName) {
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                // From API 28 the long version code is used, which also carries the major version
                // in its upper bits; earlier releases only have the int versionCode.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    return packageInfo.getLongVersionCode();
                } else {
                    return packageInfo.versionCode;
                }
            } else {
                return -1;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Maps the lowercased Build.BRAND to the tag that openAppMarketComment switches on. Several
     * brand names share one tag, and an unknown or null brand gives "".
     */
    public static String getBrandTag() {
        final String brand = Build.BRAND;
        if (brand == null) {
            return "";
        }
        switch (brand.toLowerCase()) {
            case "huawei":
            case "nova":
                return "isHuawei";
            case "harmony":
                return "isHarmony";
            case "honor":
                return "isHonor";
            case "xiaomi":
            case "redmi":
                return "isXiaomi";
            case "oppo":
                return "isOppo";
            case "vivo":
                return "isVivo";
            case "meizu":
                return "isMeizu";
            case "samsung":
                return "isSamsung";
            case "letv":
            case "lemobile":
                return "isLetv";
            case "smartisan":
                return "isChuizi";
            case "sony":
                return "isSony";
            case "oneplus":
                return "isOnePlus";
            case "realme":
                return "isRealme";
            case "lenovo":
                return "isLenovo";
            case "lg":
                return "isLg";
            case "htc":
                return "isHtc";
            case "zte":
                return "isZte";
            case "coolpad":
                return "isCoolpad";
            default:
                return "";
        }
    }

    public static void openAppMarketComment(Activity activity) {
        String tag = AppUtils.getBrandTag();
        try {
            if (tag.equals("isHuawei") || tag.equals("isHarmony")) {
                Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
                intent.setPackage("com.huawei.appmarket");
                intent.putExtra("APP_PACKAGENAME", "com.quaderel.xgnyytbx");
                activity.startActivity(intent);
            } else if (tag.equals("isHonor")) {
                Uri uri = Uri.parse("honormarket://details?id=com.quaderel.xgnyytbx");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } else if (tag.equals("isOppo") || tag.equals("isOnePlus") ||
                    tag.equals("isRealme")) {
                // 检测是否安装OPPO应用市场
                if (AppUtils.getAppVersionCode(activity, "com.heytap.market") >= 84000) {
                    // Each store link is used only when that store's version code is at least
                    // 84000; a missing store reports -1 and fails the check. The newer store is
                    // tried first. launchMarketApp handles its own failures, so they never reach
                    // the outer catch.
                    launchMarketApp(activity, Uri.parse("oaps://mk/developer/comment?pkg=com.quaderel.xgnyytbx"),
                            "com.heytap.market");
                }
                // 检测是否安装了OPPO应用市场
                else if (AppUtils.getAppVersionCode(activity, "com.oppo.market") >= 84000) {
                    launchMarketApp(activity, Uri.parse("oaps://mk/developer/comment?pkg=com.quaderel.xgnyytbx"),
                            "com.oppo.market");
                } else {
                    Uri uri = Uri.parse("market://details?id=com.quaderel.xgnyytbx");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            } else if (tag.equals("isVivo")) {
                Uri vivoUri = Uri.parse("market://details?id=com.quaderel.xgnyytbx" + "&th_name=need_comment");
                Intent vivoIntent = new Intent(Intent.ACTION_VIEW, vivoUri);
                vivoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Pinning the intent to one store package means startActivity throws when that
                // store is absent, instead of offering other market apps.
                vivoIntent.setPackage("com.bbk.appstore");

                activity.startActivity(vivoIntent);
            } else if (tag.equals("isXiaomi")) {
                Uri uri = Uri.parse("mimarket://comments?id=com.quaderel.xgnyytbx");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setPackage("com.xiaomi.market");
                activity.startActivity(intent);
            } else {
                Uri uri = Uri.parse("market://details?id=com.quaderel.xgnyytbx");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }

        } catch (Exception e) {

            switch (tag) {
                case "isHuawei":
                case "isHarmony":
                    ToastUtil.showToast("您的手机没有安装华为应用市场");
                    break;
                case "isHonor":
                    ToastUtil.showToast("您的手机没有安装荣耀应用市场");
                    break;
                case "isXiaomi":
                    ToastUtil.showToast("您的手机没有安装小米应用市场");
                    break;
                case "isVivo":
                    ToastUtil.showToast("您的手机没有安装Vivo应用市场");
                    break;
                default:
                    ToastUtil.showToast("您的手机没有安装Android应用市场");
                    break;
            }

            e.printStackTrace();
        }
    }

    /**
     * Starts an explicit VIEW intent for uri in the given package. It returns true if
     * startActivity did not throw; otherwise it shows a toast and returns false.
     * openAppMarketComment does not read the result.
     */
    public static boolean launchMarketApp(Activity activity, Uri uri, String packageName) {
        try {
            Intent marketIntent = new Intent();
            marketIntent.setAction(Intent.ACTION_VIEW);
            marketIntent.addCategory(Intent.CATEGORY_DEFAULT);
            marketIntent.setPackage(packageName);
            marketIntent.setData(uri);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(marketIntent);
            return true;
        } catch (Exception e) {
            ToastUtil.showToast("您的手机没有安装Oppo应用市场");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 将源文件和头信息合并，生成新的声音文件
     */
    public static boolean pcmToWav(String in, String out, boolean isDeletePcm) {

        // The header declares mono 16-bit PCM at 16000 Hz for any input, so the source must
        // already be in that form. Returns false when the input file does not exist.
        File file = new File(in);
        if (!file.exists()) {
            return false;
        }
        int channels = 1;
        int bitNum = 16;
        long totalAudioLen;
        long totalDataLen;
        // 1 channel × 16 bits × 16000 samples per second / 8 = 32000 bytes per second.
        int byteRate = 1 * 16 * 16000 / 8;

        // 实例化wav头对象
        WavHeader wavHdr = new WavHeader();
        totalAudioLen = file.length();
        // The RIFF size excludes the 8-byte RIFF id and size field, and a 44-byte header minus 8
        // leaves 36. So 64000 bytes of audio (2 seconds) give fileSize 64036 and dataSize 64000.
        totalDataLen = totalAudioLen + 36;
        wavHdr.fileSize = (int) totalDataLen;// 设置文件大小字段的值
        wavHdr.fmtChunkSize = 16;
        wavHdr.bitsPerSample = (short) bitNum;
        wavHdr.numChannels = (short) channels;
        wavHdr.audioFormat = (short) 1;// 设置音频数据格式：1表示PCM格式
        wavHdr.sampleRate = 16000;
        wavHdr.byteRate = byteRate;// 设置传输速率
        wavHdr.blockAlign = (short) (channels * bitNum / 8); // 设置一个样本的字节数，如果有多个通道，对于每一个样本来说，每个通道都需要bitNum/8个字节
        wavHdr.dataSize = (int) totalAudioLen; // 设置音频数据的大小
        byte[] headerData;

        try {
            headerData = wavHdr.toBytes(); // 将头信息的所有字段按顺序写入字节数组
        } catch (IOException e) {
            String message = e.getMessage();
            if (message != null) {
                Log.e("PcmToWav", message);
            } else {
                Log.e("PcmToWav", "NULL MESSAGE");
            }
            return false;
        }
        // A canonical PCM header is exactly 44 bytes; any other length from toBytes aborts before
        // the output file is touched.
        if (headerData.length != 44) {
            return false;
        }

        File fout = new File(out);
        // An existing output file is deleted first; if that fails, nothing is written and false is
        // returned.
        if (fout.exists())// 如果文件存在，删除它，目的是用一个新的wav文件覆盖它
        {
            if (!fout.delete()) {
                return false;
            }
        }

        byte[] buffer = new byte[4096]; // 每次从文件读出的音频数据
        OutputStream os = null;
        InputStream is = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(out));
            // The header goes first, then the PCM bytes are copied unchanged in 4096-byte chunks.
            os.write(headerData, 0, headerData.length); // 写入头文件内容

            is = new BufferedInputStream(new FileInputStream(file));
            int readLength;
            while ((readLength = is.read(buffer)) != -1)// 循环将输入流中的内容读取到缓冲区当中
            {
                os.write(buffer, 0, readLength); // 将缓冲区的数据写入到输出流
            }
            is.close();
            os.close();
        } catch (IOException e) {
            // Both streams are closed without replacing the original error, and any partly written
            // output file stays in place.
            closeQuietly(is);
            closeQuietly(os);
            String message = e.getMessage();
            if (message != null) {
                Log.e("PcmToWav", message);
            } else {
                Log.e("PcmToWav", "NULL MESSAGE");
            }
            return false;
        }
        // The source PCM is deleted only after a successful copy. A failed delete still returns
        // false even though the WAV is complete.
        if (isDeletePcm && !file.delete()) // 是否删除缓存的音频文件
        {
            return false;
        }

        Log.i("PcmToWav",
                "makePCMFileToWAVFile  success!" + new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.getDefault()).format(new Date()));
        return true;
    }

    /**
     * Closes a stream, ignoring null and any IOException from close, so cleanup cannot replace the
     * error already being handled.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Renders a drawable resource into a new ARGB_8888 bitmap of bitW × bitH, stretched to fill
     * it; a missing drawable yields a fully transparent bitmap.
     */
    public static Bitmap createDrawableBitmap(Context context, int drawableRes, int bitW, int bitH,
                                              boolean needRoundCorner) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        Bitmap bitmap = Bitmap.createBitmap(bitW, bitH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (bitW < 0) {
            bitW = canvas.getWidth();
        }
        if (bitH < 0) {
            bitH = canvas.getHeight();
        }
        if (drawable != null) {
            // A white shape is painted under the drawable and shows through wherever the drawable
            // is transparent. Corner radii are 30% of each side, so 100 × 80 gives radii 30 and
            // 24; before API 21 a plain rectangle is used.
            if (needRoundCorner) { // 圆角处理
                int color = Color.WHITE;
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setColor(color);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    canvas.drawRoundRect(0, 0, bitW, bitH, (float) 0.3 * bitW,
                            (float) 0.3 * bitH, paint);
                } else {
                    canvas.drawRect(0, 0, bitW, bitH, paint);
                }
            }
            drawable.setBounds(0, 0, bitW, bitH);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Hashes str with SHA-1 using the platform default charset and returns 40 uppercase hex
     * digits, or "" if SHA-1 is unavailable.
     */
    public static String sha1Hex(String str) {
        byte[] callbackBytes = null;
        try {
            MessageDigest callback = MessageDigest.getInstance("SHA-1");
            callback.update(str.getBytes());
            callbackBytes = callback.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (callbackBytes != null) {
            return AppUtils.bytesToHexUpper(callbackBytes);
        } else {
            return "";
        }
    }

    /**
     * Each byte becomes two hex digits through the & 0xFF mask, e.g. -1 gives "FF" and 10 gives
     * "0A". The input must be non-null.
     */
    public static String bytesToHexUpper(byte[] res) {
        StringBuilder stringBuilder = new StringBuilder();

        for (byte re : res) {
            String gs = Integer.toHexString(re & 0xFF);
            if (gs.length() == 1) {
                stringBuilder.append("0");
            }
            stringBuilder.append(gs);

        }

        return stringBuilder.toString().toUpperCase();
    }

    /**
     * Lowercase counterpart of bytesToHexUpper that returns null for null input; {0x0f, (byte)
     * 0xa0} gives "0fa0".
     */
    public static String bytesToHex(byte[] res) {
        if (res == null)
            return null;

        StringBuilder sb = new StringBuilder(res.length * 2);
        for (int i = 0; i < res.length; i++) {
            String hex = Integer.toString(res[i] & 0xFF, 16);
            if (hex.length() == 1)
                hex = "0" + hex;
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * 判断给定日期（yyyy-MM-dd）是否早于今天
     */
    public static boolean isBeforeToday(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            // Formatting the current time and parsing it back yields today's midnight, so only
            // calendar days are compared. Today itself is not before today, and unparseable text
            // also returns false. The default lenient parser rolls out-of-range fields over rather
            // than failing.
            return format.parse(date).before(format.parse(format.format(new Date())));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the wlan0 hardware address as colon-separated two-digit lowercase hex, e.g. bytes
     * 0x02, 0x1a give "02:1a". It returns null when no interface has that name, the interface has
     * no address, or listing interfaces throws SocketException.
     */
    public static String getWlanMacAddress() {
        String macAddress = null;
        try {
            Enumeration<NetworkInterface> enmNi = NetworkInterface.getNetworkInterfaces();
            while (enmNi.hasMoreElements()) {
                NetworkInterface ni = enmNi.nextElement();
                String name = ni.getName();
                if (name.equals("wlan0")) {
                    StringBuilder stringBuilder = new StringBuilder();
                    byte[] address = ni.getHardwareAddress();
                    if (address == null || address.length == 0) {
                        break;
                    }
                    String theB = Integer.toHexString(address[0] & 0xFF);
                    if (theB.length() == 1)
                        stringBuilder.append('0');
                    stringBuilder.append(theB);
                    for (int i = 1; i < address.length; i++) {
                        stringBuilder.append(':');
                        theB = Integer.toHexString(address[i] & 0xFF);
                        if (theB.length() == 1)
                            stringBuilder.append('0');
                        stringBuilder.append(theB);
                    }
                    macAddress = stringBuilder.toString();
                    break;
                }
            }
        } catch (SocketException ignored) {
        }
        return macAddress;
    }

    /**
     * Calls a static getOsBrand method on a system class found by reflection; the class object
     * passed to invoke is ignored for a static method. Any Throwable, such as the class being
     * absent, yields false.
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            if (osBrand != null) {
                return "harmony".equalsIgnoreCase(osBrand.toString());
            } else {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }

    }

    /**
     * Draws bmp2 centred over a copy of bmp1, scaled so it covers scale × bmp1's width and height.
     * A scale outside [0, 1] becomes 0.2, and a null bmp2 returns bmp1 itself rather than a copy.
     */
    public static Bitmap overlayBitmap(Bitmap bmp1, Bitmap bmp2, float scale) {
        if (bmp1 == null) {
            return null;
        }
        if (bmp2 == null) {
            return bmp1;
        }
        if (scale < 0 || scale > 1) {
            scale = (float) 0.2;
        }
        int width = bmp1.getWidth();
        int height = bmp1.getHeight();
        int bmp2_width = bmp2.getWidth();
        int bmp2_height = bmp2.getHeight();
        float bmp2_scalex = scale * width / bmp2_width;
        float bmp2_scaley = scale * height / bmp2_height;
        Bitmap bmOverlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, 0, 0, null);
        // Scaling about the centre, then drawing bmp2 at its natural size centred there, produces
        // the target size. Example: base 1000 × 800, overlay 100 × 100, scale 0.2 give factors 2.0
        // and 1.6, a draw at (450, 350), and a 200 × 160 patch centred at (500, 400).
        canvas.scale(bmp2_scalex, bmp2_scaley, width / 2f, height / 2f);
        canvas.drawBitmap(bmp2, (width / 2) - (bmp2_width / 2),
                (height / 2) - (bmp2_height / 2), null);
        return bmOverlay;
    }

    /**
     * True if any test passes, checked in order: screen layout size large or above, TV or watch UI
     * mode, smallest width of at least 600dp, or a diagonal of at least 7 inches. The diagonal
     * test runs only when all earlier ones fail.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ||
                ((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION
                ||
                ((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_WATCH
                ||
                (context.getResources().getConfiguration().smallestScreenWidthDp >= 600) ||
                isTabletSize(context);
    }

    // 按屏幕对角线长度（英寸）判断
    private static boolean isTabletSize(Context context) {
        // Physical size per axis is pixels divided by dots per inch. 1200 × 1920 at 240 dpi gives
        // 5 and 8 inches and a diagonal of about 9.43, which counts as a tablet.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        float widthInches = metrics.widthPixels / metrics.xdpi;
        float heightInches = metrics.heightPixels / metrics.ydpi;
        double screenSize = Math.sqrt(widthInches * widthInches + heightInches * heightInches);

        return screenSize >= 7.0;
    }
}
