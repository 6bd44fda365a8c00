package com.quaderel.xgnyytbx.ut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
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

import androidx.core.content.ContextCompat;

import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import common.app.core.util.ToastUtil;

import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Transformfunc {
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String BOOK_TYPE ="1";
    public static final String  MARKET_ID = "A"  ;
    public static final int DLG_RES_CANCEL = 0;//对话框取消
    /**
     * Result codes stay consecutive from DLG_RES_CANCEL, so cancel is 0, ok is 1 and close is 2;
     * callers can compare against these numbers directly.
     */
    public static final int DLG_RES_OK = DLG_RES_CANCEL + 1;//确定
    public static final int DLG_RES_CLOSE = DLG_RES_CANCEL + 2;//关闭
    //对话框请求码
    public static final int DLG_REQ_WORDDETAIL = 13;
    /**
     * 获取手机mac地址：需要手机上有wlan0
     * 找不到时返回null
     */
    public static String getWlanMacAddress(){
        // Stays null unless an interface named wlan0 exists and reports a non-empty hardware
        // address; a SocketException also leaves it null.
        String macSerial = null;
        try {
            Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
            while (e.hasMoreElements()) {
                NetworkInterface networkInterface = e.nextElement();
                if (networkInterface.getName().equals("wlan0")) {
                    StringBuilder buf = new StringBuilder();

                    byte[] address = networkInterface.getHardwareAddress();
                    if (address == null || address.length == 0) {
                        // Breaking here ends the whole scan, so the method returns null at once
                        // instead of checking any later interface.
                        break;
                    }
                    // Masking with 0xFF stops negative bytes from sign-extending, and single
                    // digits get a leading zero: byte -1 becomes "ff" and byte 10 becomes "0a",
                    // giving lower-case colon-separated text such as "0a:ff:…".
                    String str = Integer.toHexString(address[0] & 0xFF);
                    if (str.length() == 1) {
                        buf.append('0');
                    }
                    buf.append(str);

                    for (int i=1; i<address.length; i++) {
                        buf.append(':');
                        str = Integer.toHexString(address[i] & 0xFF);
                        if (str.length() == 1) {
                            buf.append('0');
                        }
                        buf.append(str);
                    }

                    macSerial = buf.toString();
                    break;
                }
            }
        } catch (SocketException e) {
        }
        return macSerial;
    }
    // 由设备各项信息长度的十六进制位拼成的标识
    public static String getUniquePsuedoID(){
        // Each present property adds one hex digit equal to its length mod 16, in a fixed order. A
        // BOARD of length 7 adds "7" and a MODEL of length 20 adds 20 % 16 = 4, so the result has
        // at most ten digits.
        String m_szDevIDShort = "";

        String[] abiStrings;
        StringBuilder abiSb = null;
        try
        {
            // The ABI names are joined with no separator, so only their total length counts; if
            // reading them throws, that digit is skipped and the result is one character shorter.
            abiStrings =  Build.SUPPORTED_ABIS;
            abiSb = new StringBuilder();
            for(String s: abiStrings) abiSb.append(s);
        }catch(Exception e){
            abiSb=null;
        }
        if(Build.BOARD!=null)
            m_szDevIDShort = m_szDevIDShort + Integer.toHexString(Build.BOARD.length() % 16);
        if(Build.BRAND!=null)
            m_szDevIDShort = m_szDevIDShort + Integer.toHexString(Build.BRAND.length() % 16);
        if(abiSb != null)
            m_szDevIDShort = m_szDevIDShort + Integer.toHexString(abiSb.length() % 16);
        if(Build.DEVICE!=null)
            m_szDevIDShort = m_szDevIDShort + Integer.toHexString(Build.DEVICE.length() % 16);
        if(Build.MANUFACTURER!=null)
            m_szDevIDShort = m_szDevIDShort + Integer.toHexString(Build.MANUFACTURER.length() % 16);
        if(Build.MODEL!=null)
            m_szDevIDShort = m_szDevIDShort + Integer.toHexString(Build.MODEL.length() % 16);
        if(Build.PRODUCT!=null)
            m_szDevIDShort = m_szDevIDShort + Integer.toHexString(Build.PRODUCT.length() % 16);
        if(Build.DISPLAY!=null)
            m_szDevIDShort = m_szDevIDShort + Integer.toHexString(Build.DISPLAY.length() % 16);
        if(Build.ID!=null)
            m_szDevIDShort = m_szDevIDShort + Integer.toHexString(Build.ID.length() % 16);
        if(Build.FINGERPRINT!=null)
        m_szDevIDShort = m_szDevIDShort + Integer.toHexString(Build.FINGERPRINT.length() % 16);

        return m_szDevIDShort;
    }
    /**
     * Below Android O the long part is the Wi-Fi MAC prepended to the build serial; from O on it
     * is read from settings under the Android ID key. Both parts are then hashed into a UUID.
     */
    public static String getDeviceID(Context mContext) {
        String m_szDevIDShort = getUniquePsuedoID();

        String m_szAndroidID = "";

        String m_szBTMAC = "";

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // "serial" remains only if the reflective read throws; a null field value gives the
            // other fallback text instead.
            String serial = "serial";
            String m_szLongID;
            try {
                Field f = Build.class .getField("SERIAL" );
                Object obj = f.get(null);

                if ( obj != null ) {
                    serial = obj.toString();
                }
                else
                {
                    serial = "kaouyu";
                }
            } catch (Exception exception ) {
                // ignore
            }
            m_szLongID = serial ;
            // getWlanMacAddress may return null, which TextUtils.isEmpty treats as empty, so the
            // serial is then used alone.
            m_szBTMAC = getWlanMacAddress();
            if (!TextUtils.isEmpty(m_szBTMAC)) {
                m_szLongID = m_szBTMAC + m_szLongID;
            }
            m_szAndroidID = m_szLongID ;
        }
        else
        {
                m_szAndroidID =  Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID); //不一定会成功获得设备ID
        }

        // These fallbacks make sure both parts passed to hashCode are non-empty text, even when
        // every build property or the settings lookup gave nothing.
        if (TextUtils.isEmpty(m_szDevIDShort)) {
            m_szDevIDShort = "PsuedoID";
        }
        if (TextUtils.isEmpty(m_szAndroidID)) {
            m_szAndroidID = "kaouyu";
        }

        // Each 32-bit String.hashCode is sign-extended to a long for one half of the UUID; a hash
        // of -1 fills the high half with 0xffffffffffffffff. Equal inputs therefore always give
        // the same UUID text.
        UUID uuid = new UUID(m_szDevIDShort.hashCode(), m_szAndroidID.hashCode());
        return uuid.toString();
    }

    /**
     * Hashes the text's bytes in the platform default charset and returns 40 upper-case hex
     * characters; a null argument throws NullPointerException, and a missing SHA-1 provider gives
     * an empty string.
     */
    public static String encryptToSHA(String info) {
        byte[] digesta = null;
        try {
            MessageDigest alga = MessageDigest.getInstance("SHA-1");
            alga.update(info.getBytes());
            digesta = alga.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digesta!=null?byte2hex(digesta):"";
    }
    /**
     * 将字节数组换成成16进制的字符串（大写）
     */
    private static String byte2hex(byte[] bytes) {
        StringBuilder sign = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sign.append("0").append(hex);
            } else
                sign.append(hex);
        }
        return sign.toString().toUpperCase();
    }
    //产生由数字和小写字母组成的随机字符串
    public static String getNumSmallLetter(int iNum)
    {
        // Each position first flips a coin between letter and digit, so any given letter appears
        // with chance 1/52 and any given digit with 1/20; a count of zero or less returns an empty
        // string.
        int iVal=0;

        StringBuilder sbRet = new StringBuilder();
        Random rand = new Random();

        for(int i=0;i<iNum;i++)
        {

            iVal=rand.nextInt(2);
            if(iVal%2==0)
                sbRet.append((char)('a'+rand.nextInt(26)));//加26个小写字母
            else
                sbRet.append(rand.nextInt(10));//加10个数字

        }

        return  sbRet.toString();
    }
    /**
     * Returns a value in [start, end), so getNum(5, 8) gives 5, 6 or 7; when end is not greater
     * than start it returns 0 without drawing.
     */
    public static  int getNum(int start,int end)
    {
        if(end>start) {
            Random rand = new Random();
            return rand.nextInt(end - start) + start;
        }
        else
            return 0;
    }
    /**
     * TreeMap orders keys by String.compareTo, which compares UTF-16 code units. Entries keyed
     * "signal" or with empty values are dropped. A null key or null value throws
     * NullPointerException. For {b:"2", a:"1", c:""} the signed text is
     * "a=1&b=2&appsignature=<md5>".
     */
    public static String Signal(Map<String, String> map, int urlencode) throws Exception {
        //根据字符的ascii码对map进行排序
        Map<String, String> treemap = new TreeMap<>(map);

        StringBuilder getString = new StringBuilder();
        Set<Map.Entry<String, String>> set = treemap.entrySet();
        for (Map.Entry<String, String> entry : set) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key.equals("signal")) {
                continue;
            }
            if (value.equals("")) {
                continue;
            }
            // Every kept pair ends with '&', so the appsignature pair appended next needs no
            // separator of its own.
            getString = getString.append(key).append("=").append(value).append("&");

        }
        // appsignature is appended after the sorted pairs, whatever its name would sort as; it
        // goes only into the signed text and not into the returned query.
        String signString = getString.toString() + "appsignature=" +getSignValidString();
        // The HMAC key is BaseMyApplication.signKey, so the server must use the same key and the
        // same text layout. Any change to the ordering, the separators or the skipped entries
        // changes every signature.
        String  signal = HmacSHA1Encrypt(signString, BaseMyApplication.signKey,urlencode);
        if (urlencode == 1) {
            // The query reuses the same unencoded pairs, for example "?a=1&b=2&signal=<sig>". Only
            // the signature is URL-encoded here, and the appsignature pair is left out.
            return "?" + getString + "signal=" + signal;
        } else {
            return signal;
        }
}
    /**
     * 签名算法(HmacSHA1)
     *
     * @param encryptText 签名文本
     * @param encryptKey  签名密钥
     * @return String类型
     * @throws Exception
     */
    private static String HmacSHA1Encrypt(String encryptText, String encryptKey,int urlencode) throws Exception {
        // The key text is read as UTF-8 bytes; the 20-byte HMAC-SHA1 digest then becomes 28 Base64
        // characters that end in one '='.
        byte[] data = encryptKey.getBytes(StandardCharsets.UTF_8);
        SecretKeySpec secretKey = new SecretKeySpec(data, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(secretKey);
        byte[] text = encryptText.getBytes(StandardCharsets.UTF_8);
        byte[] digest = mac.doFinal(text);
        String result;
        if (urlencode==1){
            // Base64.DEFAULT adds a trailing line break, which both branches strip. URL encoding
            // then turns '+', '/' and '=' into %2B, %2F and %3D so the signature survives inside a
            // query string.
            String str = Base64.encodeToString(digest, Base64.DEFAULT);
            str = str.replaceAll("[\r\n]", "");
            str = URLEncoder.encode(str, "UTF-8");
            result = str;
        } else {
            String str = Base64.encodeToString(digest, Base64.DEFAULT);
            str = str.replaceAll("[\r\n]", "");
            result = str;
        }

        return result;
    }
    /**
     * 获取手机语言、系统版本、型号和厂商
     */
    public static String getMobileInfo() {
        // Builds "language#release#model#brand" and appends "#HarmonyOS" when isHarmonyOs is true,
        // for example "zh#10#<model>#<brand>".
        Locale local = Locale.getDefault();
        String language = local.getLanguage();
        StringBuilder sb = new StringBuilder();
        sb.append(language);
        sb.append("#")
                .append(android.os.Build.VERSION.RELEASE);//android系统版本号
        sb.append("#")
                .append(android.os.Build.MODEL);//手机型号
        sb.append("#")
                .append(android.os.Build.BRAND);//手机厂商

        if (isHarmonyOs()) {
            sb.append("#HarmonyOS");
        }
        return sb.toString();
    }

    public static boolean isHarmonyOs() {
        // The vendor build class is looked up by reflection, so on devices without it the lookup
        // throws and the catch returns false; any other error there gives false too.
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return (osBrand != null && "harmony".equalsIgnoreCase(osBrand.toString()));
        } catch (Throwable e) {
        }
        return false;
    }

    public static String decode(String unicodeStr) {
        if (unicodeStr == null) {
            return null;
        }
        StringBuffer retBuf = new StringBuffer();
        int maxLoop = unicodeStr.length();
        for (int i = 0; i < maxLoop; i++) {
            if (unicodeStr.charAt(i) == '\\') {
                // The escape needs five more characters after the backslash; a shorter tail or an
                // invalid hex run keeps the backslash and copies the following characters one by
                // one.
                if ((i < maxLoop - 5)
                        && ((unicodeStr.charAt(i + 1) == 'u') || (unicodeStr
                        .charAt(i + 1) == 'U')))
                    try {
                        retBuf.append((char) Integer.parseInt(
                                unicodeStr.substring(i + 2, i + 6), 16));
                        // Together with the loop's own i++, this skips all six characters of the
                        // escape that was just read.
                        i += 5;
                    } catch (NumberFormatException localNumberFormatException) {
                        retBuf.append(unicodeStr.charAt(i));
                    }
                else
                    retBuf.append(unicodeStr.charAt(i));
            } else {
                retBuf.append(unicodeStr.charAt(i));
            }
        }
        return retBuf.toString();
    }
    /**
     * 函数功能：时间戳转换成日期
     * 参数timestamp 时间戳
     * 参数 formats 格式：为空时使用“yyyy-MM-dd HH:mm:ss”
     * 返回 转换为日期后的字符串
     */
    public static String timeStamp2Date(String timestamp, String formats) {
        // The literal text "null" is treated like a missing timestamp and gives an empty result;
        // text that is not numeric throws NumberFormatException from Long.parseLong.
        if (timestamp == null || timestamp.isEmpty() || timestamp.equals("null")) {
            return "";
        }
        if (formats == null || formats.isEmpty()) {
            formats = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(formats, Locale.getDefault());
        // The input is in seconds and is multiplied to milliseconds, so "90" becomes 90000 ms; it
        // is formatted in the default time zone and locale.
        return sdf.format(new Date(Long.parseLong(timestamp) * 1000));
    }
    /**
     * 函数功能：将日期转换为时间戳
     * 参数 formats: 格式如下"yyyy-MM-dd HH:mm:ss"
     * 参数date:日期字符串
     * 返回 long时间戳
     */
    public static long date2TimeStamp(String date, String formats) {
        try {
            SimpleDateFormat date_format = new SimpleDateFormat(formats, Locale.getDefault());
            // Dividing the milliseconds by 1000 truncates to whole seconds. Any parse failure, or
            // a null argument, returns 0, which cannot be told apart from time zero.
            return date_format.parse(date).getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Draws the drawable into a new ARGB_8888 bitmap of w by h; if the resource cannot be loaded,
     * the bitmap stays fully transparent.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId, int w, int h, boolean isroundconers) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(w, h,Bitmap.Config.ARGB_8888);
        Canvas canvas =new Canvas(bitmap);
        if(w<0)
            w = canvas.getWidth();
        if(h<0)
            h = canvas.getHeight();
        if (drawable != null) {
            // A white fill is painted under the drawable so that its transparent areas show white.
            // Corner radii are 30% of each side, so a 100×60 bitmap gets radii 30 and 18; below
            // API 21 a plain rectangle is painted.
            if (isroundconers) {
                Paint p = new Paint();
                p.setAntiAlias(true);// 设置画笔抗锯齿
                p.setDither(true);
                p.setColor(Color.WHITE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    canvas.drawRoundRect(0, 0, w, h, w * 0.3f, h * 0.3f, p);
                }
                else {
                    canvas.drawRect(0,0,w,h,p);
                }

            }
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);

        }
        return bitmap;
    }
    // 向二维码中加入中间小图标
    public static Bitmap addQRCodeLogo(Bitmap src, Bitmap logo,float ratio) {
        if (src == null) {
            return null;
        }

        if (logo == null) {
            return src;
        }

        //获取图片的宽高
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        // A ratio outside [0, 1] becomes 0.2. The logo's width and height are scaled separately to
        // that share of the source, so a logo whose aspect ratio differs from the source is
        // stretched.
        if(ratio < 0 || ratio > 1)
            ratio = 0.2f;
        float scaleFactorW = srcWidth * ratio / logoWidth;
        float scaleFactorH = srcHeight * ratio / logoHeight;

        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        // The canvas is scaled about the source's centre, and the logo is then drawn centred in
        // unscaled coordinates. For a 500×500 source, a 50×50 logo and ratio 0.2, the scale is 2
        // and the logo drawn at (225,225) ends up covering 200–300 on both axes.
        canvas.scale(scaleFactorW, scaleFactorH, srcWidth / 2f, srcHeight / 2f);
        canvas.drawBitmap(logo, srcWidth / 2 - logoWidth / 2,
                srcHeight / 2 - logoHeight / 2, null);
        return bitmap;
    }
    /**
     * The two market packages are checked in this order, newer name first; each must report at
     * least SUPPORT_MK_VERSION before its comment deep link is used.
     */
    private static final String PKG_MK_HEYTAP = "com.heytap.market";
    private static final String PKG_MK_OPPO = "com.oppo.market";
    private static final String COMMENT_DEEPLINK_PREFIX = "oaps://mk/developer/comment?pkg=";
    private static final int SUPPORT_MK_VERSION = 84000;  //市场支持直接跳转评论页的最低版本号
    /**
     * 获取指定包的签名
     *
     * @param context
     * @param packageName
     * @return
     */
    private static Signature[] getRawSignature(Context context, String packageName) {
        // Returns null for an empty name or an uninstalled package, so callers must cope with a
        // null array.
        if ((packageName == null) || (packageName.length() == 0)) {
            return null;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (packageInfo == null) {
            return null;
        }

        return packageInfo.signatures;
    }

    /**
     * 获取签名文件的MD5
     *
     * @return
     * @throws NoSuchAlgorithmException
     */
    private static String getSignValidString()
            throws NoSuchAlgorithmException {
        String sigChars = "";
        // Reads the signing certificates of the app's own package through the application context
        // and hashes only the first one.
        Signature[] sigs = getRawSignature(BaseMyApplication.getInstance().getApplicationContext(),"com.quaderel.xgnyytbx");
        try {

            MessageDigest md = MessageDigest.getInstance("MD5");
            // Any exception here, including a null signature array, is caught and leaves sigChars
            // empty, so the signed text then ends in "appsignature=" with no value.
            md.update(sigs[0].toByteArray());

            sigChars = toHexString(md.digest());
        } catch (Exception e)
        {

        }
        return sigChars;
    }

    /**
     * 将获取到的字节数组转成小写十六进制的String
     * @param block
     * @return
     */
    public static String toHexString(byte[] block)
    {
        // Produces lower-case hex, unlike byte2hex, so an MD5 digest becomes 32 lower-case
        // characters; a null array returns null.
        if(block==null) return null;
        StringBuilder buf = new StringBuilder(block.length * 2);

        for (int i = 0; i < block.length; i++)
        {

            String s = Integer.toString(block[i] & 0xff, 16);
            if (s.length() == 1)
            {
                s = "0" + s;
            }
            buf.append(s);

        }
        return buf.toString();
    }
    private static  String  checkPhoneFirm() {
        if (Build.BRAND != null) {
            // The brand is lower-cased in the default locale and matched exactly; several brand
            // names share one tag, and an unknown or null brand gives an empty tag.
            String brand = Build.BRAND.toLowerCase();
            if (brand.equals("huawei") || brand.equals("nova")) {
                return "isHuawei";
            } else if (brand.equals("harmony")){
                return "isHarmony";
            } else if (brand.equals("honor")) {
                return "isHonor";
            } else if (brand.equals("xiaomi") || brand.equals("redmi") ) {
                return "isXiaomi";
            } else if (brand.equals("oppo")) {
                return "isOppo";
            } else if (brand.equals("vivo")) {
                return "isVivo";
            } else if (brand.equals("meizu")) {
                return "isMeizu";
            } else if (brand.equals("samsung")) {
                return "isSamsung";
            } else if (brand.equals("letv") || brand.equals("lemobile") ) {
                return "isLetv";
            } else if (brand.equals("smartisan")) {
                return "isChuizi";
            } else if (brand.equals("sony")) {
                return "isSony";
            } else if (brand.equals("oneplus")) {
                return "isOnePlus";
            } else if (brand.equals("realme")) {
                return "isRealme";
            } else if (brand.equals("lenovo")) {
                return "isLenovo";
            } else if (brand.equals("lg")) {
                return "isLg";
            } else if (brand.equals("htc")) {
                return "isHtc";
            } else if (brand.equals("zte")) {
                return "isZte";
            } else if (brand.equals("coolpad")) {
                return "isCoolpad";
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    public static void gotoAppDetail(Activity activity){
        String phoneFirm = checkPhoneFirm();
        if (phoneFirm.equals("isHuawei") || phoneFirm.equals("isHarmony")){
            try {
                Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
                intent.setPackage("com.huawei.appmarket");
                intent.putExtra("APP_PACKAGENAME", "com.quaderel.xgnyytbx");
                activity.startActivity(intent);
            } catch (Exception e) {
                ToastUtil.showShort("您的手机没有安装华为应用市场");
                e.printStackTrace();
            }
        } else if (phoneFirm.equals("isHonor")){
            try {
                Uri uri = Uri.parse("honormarket://details?id=com.quaderel.xgnyytbx");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                ToastUtil.showShort("您的手机没有安装荣耀应用市场");
                e.printStackTrace();
            }
        } else if (phoneFirm.equals("isOppo") || phoneFirm.equals("isOnePlus") || phoneFirm.equals("isRealme")){
            // getVersionCode gives -1 for an uninstalled package, so each check fails unless that
            // market is installed at version 84000 or higher; only then is the comment deep link
            // used.
            if(getVersionCode(activity, PKG_MK_HEYTAP) >= SUPPORT_MK_VERSION){
                // jumpOPPOApp's result is ignored, so a failed deep link shows a toast but does
                // not fall back to the generic market intent below.
                jumpOPPOApp(activity,Uri.parse(COMMENT_DEEPLINK_PREFIX + "com.quaderel.xgnyytbx"),PKG_MK_HEYTAP);
            } else if(getVersionCode(activity, PKG_MK_OPPO) >= SUPPORT_MK_VERSION){
                jumpOPPOApp(activity,Uri.parse(COMMENT_DEEPLINK_PREFIX + "com.quaderel.xgnyytbx"),PKG_MK_OPPO);
            }else{
                try {
                    Uri uri = Uri.parse("market://details?id=com.quaderel.xgnyytbx");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.showShort("您的手机没有安装Android应用市场");
                    e.printStackTrace();
                }
            }
        } else if (phoneFirm.equals("isVivo")){
            try {
                // This branch adds a query flag to the details link and ties the intent to one
                // store package, so the generic market fallback is never tried from here.
                Uri uri = Uri.parse("market://details?id=com.quaderel.xgnyytbx&th_name=need_comment");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.bbk.appstore");
                activity.startActivity(intent);
            } catch (Exception e) {
                ToastUtil.showShort("您的手机没有安装Vivo应用市场");
                e.printStackTrace();
            }
        } else if (phoneFirm.equals("isXiaomi")){
            try {
                // The comments link is tied to one store package and marked browsable; if that
                // store is missing, startActivity throws and the toast is shown.
                Uri uri = Uri.parse("mimarket://comments?id=com.quaderel.xgnyytbx");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setPackage("com.xiaomi.market");
                activity.startActivity(intent);
            } catch (Exception e) {
                ToastUtil.showShort("您的手机没有安装小米应用市场");
                e.printStackTrace();
            }
        } else {
            try {
                Uri uri = Uri.parse("market://details?id=com.quaderel.xgnyytbx");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                ToastUtil.showShort("您的手机没有安装Android应用市场");
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns true only when startActivity did not throw; the intent is limited to the given
     * package, so no other app can handle the link.
     */
    private static boolean jumpOPPOApp(Activity activity,Uri uri,String packageName) {
        boolean jump = false;
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage(packageName);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            jump = true;
        } catch (Exception e) {
            jump = false;
            ToastUtil.showShort("您的手机没有安装Oppo应用市场");
            e.printStackTrace();
        }
        return jump;
    }


    /**
     * 获取指定包名的VersionCode
     *
     * @param context
     * @param pkgName
     * @return
     */
    private static long getVersionCode(Context context, String pkgName) {
        // Returns -1 when the package is not installed. From API 28 on it reads the long version
        // code, which also carries the major version in its high bits; older versions read the int
        // field.
        long versionCode = -1;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    pkgName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo != null) {
            if(Build.VERSION.SDK_INT >= 28) {
                versionCode = packageInfo.getLongVersionCode();
            }else{
                versionCode = packageInfo.versionCode;
            }
        }
        return versionCode;
    }
    /**
     * Returns a fixed number instead of reading this app's package info, so the value does not
     * change when the installed version does.
     */
    public static long getAppVersionCode(Context context){
        return 102007;
    }


}
