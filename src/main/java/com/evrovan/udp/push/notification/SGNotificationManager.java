/*
 * Turns one push message into a system notification, fetching optional picture and icon images
 * first. A single shared instance is filled by init from the intent's extras and JSON payload.
 * showNotification then picks a path: plain, big picture, big text or custom icon. The image paths
 * set notificationType, request image URLs over HTTP and continue asynchronously through
 * ResourceUrlCallback, loadResource, BigPicLoadTask and IconLoadTask. These read and write this
 * object's package-private fields and end in createSpecialNotification or a fallback. Because the
 * instance is reused, init must run before showNotification for each message.
 */
package com.evrovan.udp.push.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import com.evrovan.udp.httprequest.core.HttpRequest;
import com.evrovan.udp.push.SGPushMessageService;
import com.evrovan.udp.push.common.Constants;
import com.evrovan.udp.push.db.MessageIdManager;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.NetworkUtil;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.ResourceUtil;
import com.evrovan.udp.push.util.StringUtil;
import com.evrovan.udp.push.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SGNotificationManager {


    /**
     * Set by the show methods before the image request, then read by loadResource, loadIconFail
     * and IconLoadTask to choose the layout once the images arrive.
     */
    enum NotificationType {
        NOTIFICATION_BIG_PIC, NOTIFICATION_BIG_TEXT, NOTIFICATION_CUSTOM, NOTIFICATION_NORMAL
    }

    private final static String SUCCEED_CODE = "200";
    /**
     * Codes returned by getImageType and tested by the download tasks; -1 stands for an
     * unrecognised suffix.
     */
    private final static int IMAGE_TYPE_PNG = 0;

    private final static int IMAGE_TYPE_JPEG = 1;

    private final static int IMAGE_TYPE_WEBP = 2;
    Context context;
    private String title;
    private String content;
    private String tickerText;

    private String noti_url;
    private String ring;
    private String vibrate;
    private String clearable;
    private String display;
    private String messageId;
    private String payload;
    private String appId;
    private String bigPicId;
    private String bigText;
    private String msgKey;
    private String sound;
    private int defaultSmallIconId;
    private String sendTimes;
    private int defaultBigIconId;
    private Bitmap defaultBigIcon;
    /**
     * The picture handed over by BigPicLoadTask for IconLoadTask to use; cleared in init.
     */
    Bitmap bigPicBitmap;
    /**
     * Filled by loadResource from the response JSON under the key iconId, and read by
     * BigPicLoadTask when it chains on to the icon download.
     */
    String iconUrl;
    String iconId;
    private String bigPicUrl;
    /**
     * Package-private so the download tasks can read it when they finish.
     */
    NotificationType notificationType = NotificationType.NOTIFICATION_NORMAL;
    private NotificationManager notificationManager;
    private int priority = 0;// 通知优先级，默认为0

    private int widthPixel;
    private int heigthPixel;
    private int androidSdk;
    /**
     * Id of the notification being posted. createNotificationPendingIntent assigns it, and notify
     * and notifyApp reuse it, so the pending intent must be created before either of them runs.
     */
    private int nid = -1;
    private static SGNotificationManager sgNotificationManager;
    /**
     * The payload's comma-separated custom_layout value split into entries, each expected as
     * model_sdk; null when absent.
     */
    private String[] customRom;
    /**
     * Lowercased launcher package, or "" when unknown, so the contains() checks in
     * isNeedCustomLayout still work.
     */
    private String launcherPackageName = "";

    /**
     * Instances come only from getInstance.
     */
    private SGNotificationManager() {
    }

    /**
     * Uses msgKey as the id when present, so a repeated key replaces the earlier notification; for
     * example, "42" gives 42. An empty key, or the key "-1", gives a random id from 0 up to
     * Integer.MAX_VALUE - 1.
     */
    private int createNid() {

        int nid = -1;

        if (!TextUtils.isEmpty(msgKey)) {
            nid = Integer.parseInt(msgKey);

        }
        if (nid == -1) {
            nid = (int) (Math.random() * Integer.MAX_VALUE);
        }

        return nid;
    }

    /**
     * Builds a legacy Notification through setLatestEventInfo; showNormalNotification uses it when
     * no small-icon resource exists. The pending intent is made first because that call assigns
     * nid.
     */
    private void createNormalNotification() {
        Notification noti = new Notification();

        PendingIntent pendingIntent = createNotificationPendingIntent();

        // The status-bar icon falls back to the application icon when the big-icon resource is
        // missing (id 0).
        noti.icon = ResourceUtil.getDrawableId(context, "sg_push_default_big_icon");
        if (noti.icon == 0) {
            noti.icon = context.getApplicationInfo().icon;
        }
        noti.when = System.currentTimeMillis();
        noti.tickerText = tickerText;

        setNotificationOtherParams(noti);

        noti.setLatestEventInfo(context, title, content, pendingIntent);

        // On matching devices the standard content is replaced by the custom layout, showing the
        // default big icon and the current time.
        if (isNeedCustomLayout()) {
            RemoteViews contentView = new RemoteViews(context.getPackageName(), ResourceUtil.getLayoutId(context, "sg_push_custom_notifition"));
            contentView.setImageViewBitmap(ResourceUtil.getId(context,
                    "sg_push_big_icon"), defaultBigIcon);
            contentView.setCharSequence(ResourceUtil.getId(context,
                    "sg_push_title"), "setText", title);
            contentView.setCharSequence(ResourceUtil.getId(context,
                    "sg_push_content"), "setText", content);
            contentView.setCharSequence(ResourceUtil.getId(context,
                    "sg_push_time"), "setText", getNowTime());
            noti.contentView = contentView;
        }

        notificationManager.notify(nid, noti);

        LogUtil.logNative(context, LogUtil.getLogMsg(0, "SGNotificationManager.createNormalNotification_succ "));

        notifyApp();
    }

    /**
     * The click intent goes to SGPushMessageService with the message's fields. nid is both the
     * request code and the message key, so each id gets its own PendingIntent, and
     * FLAG_UPDATE_CURRENT refreshes the extras of one that is reused.
     */
    private PendingIntent createNotificationPendingIntent() {
        nid = createNid();
        Intent intentAlarm = new Intent(
                Constants.ACTION_NOTIFICATION_CLICK);
        intentAlarm.setClassName(context.getPackageName(),
                SGPushMessageService.class.getName());
        // FLAG_INCLUDE_STOPPED_PACKAGES exists only from API 12 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            intentAlarm.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        intentAlarm.putExtra(Constants.EXTRA_URL, noti_url);
        intentAlarm.putExtra(Constants.EXTRA_APP_ID, appId);
        intentAlarm.putExtra(Constants.EXTRA_MESSAGE_ID, messageId);
        intentAlarm.putExtra(Constants.EXTRA_MESSAGE_KEY, "" + nid);
        intentAlarm.putExtra(Constants.EXTRA_PAYLOAD, payload);
        intentAlarm.putExtra(Constants.EXTRA_TITLE, title);
        intentAlarm.putExtra(Constants.EXTRA_TEXT, content);

        PendingIntent pendingIntent = PendingIntent.getService(context, nid,
                intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    /**
     * Builds the notification with NotificationCompat. bigPicBitmap adds an expanded picture view
     * and custom turns on the big-text style, both on API 16+. iconBitmap becomes the large icon
     * or the custom layout's icon, and defaultBigIcon takes its place when it is null. Sound,
     * vibration and clear flags are added after build; the notification is then posted under nid
     * and the app is told.
     */
    final void createSpecialNotification(Bitmap bigPicBitmap, boolean custom,
                                         Bitmap iconBitmap) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);
        PendingIntent pendingIntent = createNotificationPendingIntent();

        // Without a dedicated small icon, the big icon resource is reused. If that id is 0 too,
        // the app's own icon is used.
        if (defaultSmallIconId == 0) {
            builder.setSmallIcon(defaultBigIconId != 0 ? defaultBigIconId : context.getApplicationInfo().icon);
        } else {
            builder.setSmallIcon(defaultSmallIconId);
        }

        // Only DEFAULT_LIGHTS is set here; setNotificationOtherParams later ORs sound and vibrate
        // into the same defaults field.
        builder.setContentIntent(pendingIntent).setContentTitle(title)
                .setContentText(content).setTicker(tickerText)
                .setPriority(priority).setDefaults(Notification.DEFAULT_LIGHTS);

        RemoteViews contentView = null;
        boolean needCustomLayout = false;
        if (isNeedCustomLayout()) {
            contentView = new RemoteViews(context.getPackageName(), ResourceUtil.getLayoutId(context, "sg_push_custom_notifition"));

            if (iconBitmap != null) {
                contentView.setImageViewBitmap(ResourceUtil.getId(context,
                        "sg_push_big_icon"), iconBitmap);
            } else {
                contentView.setImageViewBitmap(ResourceUtil.getId(context,
                        "sg_push_big_icon"), defaultBigIcon);
            }
            contentView.setCharSequence(ResourceUtil.getId(context,
                    "sg_push_title"), "setText", title);
            contentView.setCharSequence(ResourceUtil.getId(context,
                    "sg_push_content"), "setText", content);
            contentView.setCharSequence(ResourceUtil.getId(context,
                    "sg_push_time"), "setText", getNowTime());
            // The custom layout's small icon is filled only when the dedicated small-icon resource
            // exists.
            if (defaultSmallIconId != 0) {
                Bitmap smallBitmap = BitmapFactory.decodeResource(
                        context.getResources(), defaultSmallIconId);
                contentView.setImageViewBitmap(ResourceUtil.getId(context,
                        "sg_push_small_icon"), smallBitmap);
            }

            builder.setContent(contentView);

            // below API 14 the content view is also set on the built notification
            needCustomLayout = androidSdk < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        } else {
            if (iconBitmap != null) {
                builder.setLargeIcon(iconBitmap)
                        .setWhen(System.currentTimeMillis());
            } else {
                builder.setLargeIcon(defaultBigIcon).setWhen(System.currentTimeMillis());
            }
        }

        // On API 16+ the big-text style shows bigText when expanded, and the icon is set again as
        // the large icon even if the custom layout was used.
        if (androidSdk >= Build.VERSION_CODES.JELLY_BEAN) {
            if (custom) {

                if (iconBitmap != null) {
                    builder.setLargeIcon(iconBitmap);
                }
                NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
                bigStyle.setBigContentTitle(title).bigText(bigText);

                builder.setStyle(bigStyle);
            }
        }

        Notification noti = builder.build();

        if (needCustomLayout && contentView != null) {
            noti.contentView = contentView;
        }

        // The picture view goes straight onto the built Notification's bigContentView; a null
        // picture leaves the standard expanded view.
        if (androidSdk >= Build.VERSION_CODES.JELLY_BEAN) {
            if (bigPicBitmap != null) {
                RemoteViews bigContentView = new RemoteViews(
                        context.getPackageName(), ResourceUtil.getLayoutId(context, "sg_push_bigpic_notification"));
                bigContentView.setImageViewBitmap(ResourceUtil.getId(context,
                        "sg_push_big_pic"), bigPicBitmap);
                noti.bigContentView = bigContentView;
            }
        }

        // Applied to the built object, so its flags and defaults are ORed onto what the builder
        // produced.
        setNotificationOtherParams(noti);

        notificationManager.notify(nid, noti);

        LogUtil.logNative(context, LogUtil.getLogMsg(0, "SGNotificationManager.createSpecialNotification_succ "));

        notifyApp();
    }

    /**
     * Reads the text after the last dot of the last path segment. For example, "a/b/pic.webp"
     * splits into ["pic","webp"] and gives 2. The comparison is exact and case-sensitive, so
     * "pic.PNG", "pic.jpg" or a name without a dot gives -1, as does a null or empty URL.
     */
    final int getImageType(String imgUrl) {
        int imageType = -1;

        if (!TextUtils.isEmpty(imgUrl)) {
            String[] roughPart = imgUrl.split("/");
            int count = roughPart.length;
            if (count > 0) {
                String[] finalPart = roughPart[count - 1].split("\\.");
                int length = finalPart.length;
                if (length >= 2) {
                    String suffix = finalPart[length - 1];
                    if ("png".equals(suffix)) {
                        imageType = IMAGE_TYPE_PNG;
                    }
                    if ("jpeg".equals(suffix)) {
                        imageType = IMAGE_TYPE_JPEG;
                    }
                    if ("webp".equals(suffix)) {
                        imageType = IMAGE_TYPE_WEBP;
                    }
                }
            }
        }

        return imageType;
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static SGNotificationManager getInstance() {
        if (sgNotificationManager == null) {
            sgNotificationManager = new SGNotificationManager();
        }

        return sgNotificationManager;
    }

    /**
     * Formats the current time as 24-hour "HH:mm", for example 14:05, for the custom layout's time
     * field; returns null if formatting throws.
     */
    private String getNowTime() {
        String nowTime = null;
        try {
            Date nowDate = new Date(); // 得到当前时间
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            nowTime = sdf.format(nowDate);// 格式转换
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowTime;
    }

    /**
     * Requests the URLs for the message's image ids. picids joins them with "-": bigPicId "11" and
     * iconId "22" give "11-22", while only iconId gives "22". Screen size and client id are sent
     * along. The answer arrives asynchronously at ResourceUrlCallback, so notificationType must be
     * set before this call.
     */
    private void getResourceUrl(String protocolUrl) {
        HttpRequest httpRequest = new HttpRequest(0, 10, protocolUrl, new ResourceUrlCallback(this));

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("appid", "" + appId);

        String impIds = "";
        if (!TextUtils.isEmpty(bigPicId)) {
            impIds = bigPicId;
        }

        if (!TextUtils.isEmpty(iconId)) {
            if (!TextUtils.isEmpty(impIds)) {
                impIds = impIds + "-" + iconId;
            } else {
                impIds = iconId;
            }
        }

        params.put("picids", impIds);
        params.put("width", "" + widthPixel);
        params.put("height", "" + heigthPixel);
        params.put("clientid", "" + PreferencesUtil.getClientId(context));

        httpRequest.setParams(params);
        httpRequest.execute();
    }

    /**
     * Runs the getprop command and returns the first line of its output, or null on IOException.
     */
    private String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return line;
    }

    /**
     * Caches the SDK level, the screen pixels sent with the URL request and the launcher package
     * that isNeedCustomLayout matches against.
     */
    private void initCommonInfo(Context context) {
        androidSdk = android.os.Build.VERSION.SDK_INT;
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        widthPixel = displayMetrics.widthPixels;
        heigthPixel = displayMetrics.heightPixels;

        String pkg = Utils.getLauncherPackageName(context);
        if (!TextUtils.isEmpty(pkg)) launcherPackageName = pkg.toLowerCase();

    }

    /**
     * Decides from the payload's custom_layout entries whether the app's RemoteViews layout
     * replaces the standard one. Each entry is trimmed, lowercased and split on "_", and only
     * two-part entries count. "all_all" matches any device and "all_19" matches SDK 19. "foo_all"
     * matches when the device model or launcher package contains "foo", and "foo_19" needs both
     * that and SDK 19. The first match wins; with no entries the result is false.
     */
    private boolean isNeedCustomLayout() {
        boolean needCustomLayout = false;
        String sdk = String.valueOf(androidSdk);


        // A getprop process is started on each call; an empty or missing model becomes "" so the
        // contains() checks still work.
        String model = getSystemProperty("ro.product.model");
        if (TextUtils.isEmpty(model)) {
            model = "";
        }
        model = model.toLowerCase();

        if (customRom == null || customRom.length <= 0)
            return false;

        for (int i = 0; i < customRom.length; i++) {
            String pushRom = customRom[i].trim().toLowerCase();
            String[] models = pushRom.split("_");
            if (models.length == 2) {
                if ("all".equals(models[0]) && "all".equals(models[1])) {
                    needCustomLayout = true;
                    break;
                }

                if ("all".equals(models[0])) {
                    if (sdk.equals(models[1])) {
                        needCustomLayout = true;
                        break;
                    }
                } else if ("all".equals(models[1])) {
                    if (model.contains(models[0]) || launcherPackageName.contains(models[0])) {
                        needCustomLayout = true;
                        break;
                    }
                } else {
                    if (model.contains(models[0]) || launcherPackageName.contains(models[0]))
                        if (sdk.equals(models[1])) {
                            needCustomLayout = true;
                            break;
                        }
                }
            }
        }

        return needCustomLayout;
    }

    /**
     * Starts BigPicLoadTask, which then moves on by itself to the icon download or the
     * notification.
     */
    private void loadBigPic(String url) {
        if (TextUtils.isEmpty(url)) {
            LogUtil.logNative(context, LogUtil.getLogMsg(0, "big pic url = null"));
        } else {
            LogUtil.logNative(context, LogUtil.getLogMsg(0, "big pic url = " + url));
            new BigPicLoadTask(this, url).execute();
        }
    }

    /**
     * Package-visible because BigPicLoadTask chains into it with iconUrl after the picture
     * arrives.
     */
    final void loadIcon(String url) {

        if (TextUtils.isEmpty(url)) {
            LogUtil.logNative(context, LogUtil.getLogMsg(0, "icon url = null"));
        } else {
            LogUtil.logNative(context, LogUtil.getLogMsg(0, "icon url = " + url));
            new IconLoadTask(this, url).execute();
        }
    }

    /**
     * Posts the layout chosen by notificationType without an icon, keeping any downloaded picture;
     * with no special type it falls back to the plain notification.
     */
    final void loadIconFail() {

        if (notificationType == NotificationType.NOTIFICATION_BIG_PIC) {
            createSpecialNotification(bigPicBitmap, false, null);
        } else if (notificationType == NotificationType.NOTIFICATION_BIG_TEXT) {
            createSpecialNotification(null, true, null);
        } else if (notificationType == NotificationType.NOTIFICATION_CUSTOM) {
            createSpecialNotification(null, false, null);
        } else {
            showNormalNotification();
        }

    }

    /**
     * iconId or bigPicId may be "", which has() simply reports as absent. A URL whose key is
     * missing is null. A null URL only logs, so no notification is shown.
     */
    final void loadResource(JSONObject jsonObj) {

        try {
            // Cleared first, so a URL from an earlier message is not reused when this response
            // lacks the key.
            bigPicUrl = null;
            iconUrl = null;
            if (jsonObj.has(bigPicId)) {
                bigPicUrl = jsonObj.getString(bigPicId);
            }
            if (jsonObj.has(iconId)) {
                iconUrl = jsonObj.getString(iconId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The big-picture type goes through BigPicLoadTask, which fetches the icon afterwards if
        // iconId is set; the other two types fetch only the icon, and any other type does nothing.
        if (notificationType == NotificationType.NOTIFICATION_BIG_PIC) {
            loadBigPic(bigPicUrl);
        } else if (notificationType == NotificationType.NOTIFICATION_BIG_TEXT) {
            loadIcon(iconUrl);
        } else if (notificationType == NotificationType.NOTIFICATION_CUSTOM) {
            loadIcon(iconUrl);
        }
    }

    /**
     * Tells the host app that the notification was posted by starting its push.PushReceiveService,
     * sub-package of the app's own package, with the id. A failed service lookup ends in the catch
     * block as a log line, so no start is attempted.
     */
    private void notifyApp() {
        if (context == null) {
            LogUtil.logNative(context, "SGNotificationManager.notifyApp_context==null");
            return;
        }
        try {
            Intent intent = new Intent(Constants.ACTION_NOTIFICATION_SHOW_ACK);

            String pkfName = context.getPackageName();

            // Here the id travels as an int, while the click intent carries it as a string.
            intent.putExtra(Constants.EXTRA_MESSAGE_KEY, nid);

            LogUtil.logNative(context, "SGNotificationManager.notifyApp.1");

            // throws if the app declares no PushReceiveService
            context.getPackageManager()
                    .getServiceInfo(
                            new ComponentName(pkfName, pkfName + ".push.PushReceiveService"),
                            PackageManager.GET_META_DATA);

            LogUtil.logNative(context, "SGNotificationManager.notifyApp.2");

            intent.setClassName(context, pkfName + ".push.PushReceiveService");
            context.startService(intent);

        } catch (Exception e) {
            LogUtil.logNative(context, "SGNotificationManager.notifyApp_exception");
        }
    }

    /**
     * Returns "" when the object or key is null, the key is absent or reading fails, so callers
     * can compare against "" and "0" without null checks.
     */
    private String parseItem(JSONObject jsonData, String item) {
        String result = "";
        if (jsonData != null && item != null) {
            if (jsonData.has(item)) {
                try {
                    result = jsonData.getString(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    private void sendIntent(Context context, Intent intent) {
    }

    /**
     * Adds sound, vibration and clear behaviour. Sound and vibration each need the user preference
     * switched on and a payload value other than "0"; an empty value counts as on.
     */
    private void setNotificationOtherParams(Notification noti) {
        // Matches any value that starts with a digit. "1" or "2beep" select the default sound,
        // while "chime" is looked up as the raw resource named chime in the app's package.
        Pattern pattern = Pattern.compile("^(\\d+)(.*)");

        if (PreferencesUtil.getNotificationRingStatus(context) && !"0".equals(ring)) {
            boolean useDefaultSound = false;
            if (!TextUtils.isEmpty(sound)) {
                Matcher matcher = pattern.matcher(sound);
                if (matcher.matches()) {
                    useDefaultSound = true;
                } else {
                    Uri sundUri = Uri.parse("android.resource://"
                            + context.getApplicationContext().getPackageName()
                            + "/"
                            + context.getResources().getIdentifier(
                            sound,
                            "raw",
                            context.getApplicationContext()
                                    .getPackageName()));
                    if (sundUri != null) {
                        noti.sound = sundUri;
                    } else {
                        useDefaultSound = true;
                    }
                }

            } else {

                useDefaultSound = true;
            }

            if (useDefaultSound) {
                noti.defaults |= Notification.DEFAULT_SOUND;
            }
        }

        boolean useDefaultVibrate = false;
        if (PreferencesUtil.getNotificationVibrateStatus(context) && !"0".equals(vibrate)) {
            useDefaultVibrate = true;
        }

        if (useDefaultVibrate) {
            noti.defaults |= Notification.DEFAULT_VIBRATE;
        }

        // clearable "0" pins the notification with FLAG_NO_CLEAR; both cases keep
        // FLAG_AUTO_CANCEL, so a tap still removes it.
        if ("0".equals(clearable)) {
            noti.flags |= Notification.FLAG_NO_CLEAR;
            noti.flags |= Notification.FLAG_AUTO_CANCEL;
        } else {
            noti.flags |= Notification.FLAG_AUTO_CANCEL;
        }
    }

    /**
     * Below API 16 createSpecialNotification attaches no picture view, so the message drops to the
     * icon layout or the plain one. Otherwise the type is set and URLs are requested for the
     * picture and any icon.
     */
    private void showBigPicNotification() {

        if (androidSdk < Build.VERSION_CODES.JELLY_BEAN) {
            if (TextUtils.isEmpty(iconId)) {
                showNormalNotification();
            } else {
                showCustomNotification();
            }
        } else {
            notificationType = NotificationType.NOTIFICATION_BIG_PIC;
            getResourceUrl("http://pull.push.example/pull/img/real-url");
        }


    }

    /**
     * On API 16+ with no icon, the big-text notification is posted at once without any request.
     */
    private void showBigTextNotification() {

        if (androidSdk < Build.VERSION_CODES.JELLY_BEAN) {
            if (TextUtils.isEmpty(iconId)) {
                showNormalNotification();
            } else {
                showCustomNotification();
            }
        } else {
            if (TextUtils.isEmpty(iconId)) {
                createSpecialNotification(null, true, null);
            } else {
                notificationType = NotificationType.NOTIFICATION_BIG_TEXT;
                getResourceUrl("http://pull.push.example/pull/img/real-url");
            }
        }

    }

    /**
     * The icon-only path sets the type before the request, so the callback chain knows which
     * layout to build.
     */
    private void showCustomNotification() {
        notificationType = NotificationType.NOTIFICATION_CUSTOM;
        getResourceUrl("http://pull.push.example/pull/img/real-url");
    }

    /**
     * The fallback used by the download and callback failures: the legacy builder when no
     * small-icon resource exists, otherwise the compat builder with no images.
     */
    final void showNormalNotification() {
        if (defaultSmallIconId == 0) {
            createNormalNotification();
        } else {
            createSpecialNotification(null, false, null);
        }

    }

    /**
     * Loads the per-message state from the intent and payload; it must run before showNotification
     * on the shared instance. Nothing happens for a null context.
     */
    public void init(Context context, Intent intent) {

        if (context != null) {

            this.context = context;

            initCommonInfo(context);

            notificationManager = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));

            bigPicBitmap = null;

            // The big icon is the drawable resource if present, or else the app icon when that is
            // a BitmapDrawable; in any other case defaultBigIcon is left unchanged.
            defaultBigIconId = ResourceUtil.getDrawableId(context, "sg_push_default_big_icon");

            if (defaultBigIconId == 0) {
                try {
                    PackageManager pm = context.getPackageManager();
                    ApplicationInfo info = pm.getApplicationInfo(
                            context.getPackageName(), 0);
                    Drawable draw = pm.getApplicationIcon(info);
                    if (draw instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) draw).getBitmap();
                        if (bitmap != null) {
                            defaultBigIcon = bitmap;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                defaultBigIcon = BitmapFactory.decodeResource(context.getResources(), defaultBigIconId);
            }

            defaultSmallIconId = ResourceUtil.getDrawableId(context, "sg_push_default_small_icon");

            messageId = intent.getStringExtra(Constants.EXTRA_MESSAGE_ID);

            msgKey = intent.getStringExtra(Constants.EXTRA_MESSAGE_KEY);

            appId = intent.getStringExtra(Constants.EXTRA_APP_ID);

            payload = intent.getStringExtra(Constants.EXTRA_PAYLOAD);

            sendTimes = intent.getStringExtra(Constants.EXTRA_MESSAGE_SEND_TIMES);

            String data = intent.getStringExtra(Constants.EXTRA_DATA);

            JSONObject jsonData = null;
            try {
                jsonData = new JSONObject(data);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // Absent keys become "". If the data extra is not valid JSON, every field is "", so
            // the message is shown as a plain notification.
            title = parseItem(jsonData, "title");
            content = parseItem(jsonData, "text");
            tickerText = parseItem(jsonData, "tickerText");
            noti_url = parseItem(jsonData, "url");
            ring = parseItem(jsonData, "ring");
            vibrate = parseItem(jsonData, "vibrate");
            clearable = parseItem(jsonData, "clearable");
            display = parseItem(jsonData, "display");
            sound = parseItem(jsonData, "sound");
            iconId = parseItem(jsonData, "iconId");
            bigPicId = parseItem(jsonData, "bigPicId");
            bigText = parseItem(jsonData, "bigText");

            String customRomModel = parseItem(jsonData, "custom_layout");

            if (!TextUtils.isEmpty(customRomModel)) {
                // For example, "all_19, foo_all" becomes two entries; isNeedCustomLayout trims
                // each one.
                customRom = customRomModel.split(",");
            } else {
                customRom = null;
            }


            String priorityStr = parseItem(jsonData, "priority");
            // Only a value accepted by StringUtil.isNumeric1 replaces priority; otherwise it keeps
            // its current value.
            if (!TextUtils.isEmpty(priorityStr)
                    && StringUtil.isNumeric1(priorityStr)) {
                priority = Integer.parseInt(priorityStr);
            }
            LogUtil.logNative(context, LogUtil.getLogMsg(0, "SGNotificationManager.init_succ "));

        }
    }

    /**
     * The entry point after init. Nothing is shown when display is "0" or when
     * MessageIdManager.checkMsg rejects messageId with sendTimes, and on 2G only the plain
     * notification is used. Otherwise the first non-empty of bigPicId, bigText and iconId picks
     * the style.
     */
    public void showNotification() {
        if (context != null) {
            //开关
            if ("0".equals(display)) {
                LogUtil.logNative(context, LogUtil.getLogMsg(0, "SGNotificationManager.showNotification_no display"));
            } else {
                if (MessageIdManager.getInstance(context).checkMsg(messageId, sendTimes)) {
                    if (NetworkUtil.is2GNet(context)) {//低网速暂不显示图片
                        LogUtil.logNative(context, LogUtil.getLogMsg(0, "SGNotificationManager.showNotification_2G"));
                        showNormalNotification();
                    } else {

                        if (!TextUtils.isEmpty(bigPicId)) {
                            showBigPicNotification();
                        } else if (!TextUtils.isEmpty(bigText)) {
                            showBigTextNotification();
                        } else if (!TextUtils.isEmpty(iconId)) {
                            showCustomNotification();
                        } else {
                            showNormalNotification();
                        }
                    }
                }
            }
        }
    }
}
