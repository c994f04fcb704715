/*
 * Keeps one process-wide AtomModel filled with device, network, app and user values, and tells
 * listeners when identifiers arrive. initAtom captures the application context, reads build,
 * telephony and Wi-Fi values, and registers a connectivity receiver. Unless started through
 * initAtomWithoutSzlm, it then starts the external SDK to get smid and oaid. Those two values are
 * cached in the "atom_sp" preferences, and while one is missing a 10-second Timer keeps asking for
 * it. Outside callers merge values through Builder.build, which copies only the non-null builder
 * fields into the shared model and notifies AtomObserver instances of uid changes. initAtom must
 * run first, because the refresh, Wi-Fi and SDK paths all use mContext and atomSp.
 */
package com.quavatro.ingkee.atom;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ingkee.atom.meta.AtomMeta;
import com.quavatro.ingkee.atom.utils.AtomMd5Utils;
import com.quavatro.ingkee.atom.utils.AtomNetworkUtils;
import com.quavatro.ingkee.atom.utils.EncryptUtils;
import com.quavatro.ingkee.atom.utils.SystemInfoUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class AtomManager {

    public static final String TAG = AtomManager.class.getSimpleName();

    /**
     * Eagerly created singleton; getInstance returns it, and every Builder.build writes into its
     * model no matter which instance made the builder.
     */
    public static final AtomManager sInstance = new AtomManager();

    /**
     * Application context; null until initAtom succeeds, and once set it marks the library as
     * initialized so later init calls return early.
     */
    public Context mContext;

    public AtomModel mAtomModel = new AtomModel();

    /**
     * A copy-on-write list lets Timer tasks and SDK reply handlers iterate while observers are
     * added or removed, without ConcurrentModificationException.
     */
    public CopyOnWriteArrayList<AtomObserver> mAtomObservers = new CopyOnWriteArrayList<AtomObserver>();

    /**
     * The "atom_sp" preferences, created in initAtom; they persist smid and oaid so later launches
     * skip polling.
     */
    public SharedPreferences atomSp;

    /**
     * Set only by initAtomWithoutSzlm before it calls initAtom, so initAtom skips starting the SDK
     * and the caller runs initSmidAndOaid() later.
     */
    private boolean mWithoutSzlm;

    public static AtomManager getInstance() {
        return sInstance;
    }


    private String getAid() {
        // Unlike the telephony getters below, a null result here is stored as-is and not replaced
        // by "".
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String getUa() {
        String ua = "";
        try {
            // Example: manufacturer "Foo" and model "Bar 1" become "FooBar 1", then "FooBar1" once
            // spaces are removed.
            ua = Build.MANUFACTURER + Build.MODEL;
            ua = ua.replace(" ", "");
        } catch (Exception e) {
            Log.e(TAG, "getUa Error");
        }
        return ua;
    }

    private String getImsi() {
        String imsi = "";
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Reading the subscriber id can throw a SecurityException without phone-state
            // permission; the catch keeps "", and a null result also becomes "", so the model
            // field is never null.
            imsi = tm.getSubscriberId();
        } catch (Exception e) {
            Log.e(TAG, "get IMSI Error");
        }

        return imsi != null ? imsi : "";
    }

    private String getImei() {
        String imei = "";
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            imei = tm.getDeviceId();
        } catch (Exception e) {
            Log.e(TAG, "get IMEI Error");
        }

        return imei != null ? imei : "";
    }

    private String getIcc() {
        String icc = "";
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            icc = tm.getSimSerialNumber();
        } catch (Exception e) {
            Log.e(TAG, "get ICC Error");
        }

        return icc != null ? icc : "";
    }

    private String getOsVersion() {
        // Example: SDK_INT 29 gives "android_29".
        String osVersion = "android_" + Integer.toString(Build.VERSION.SDK_INT);
        return osVersion;
    }

    private String getDevmM() {
        return Build.MANUFACTURER;
    }

    /**
     * 初始化Atom
     * @param aContext 上下文，内部使用其application对象
     * @param cc cc值
     */
    public void initAtom(Context aContext, String cc) {
        // A null context is ignored silently and leaves the library uninitialized.
        if (aContext == null) {
            return;
        }

        // The guard makes initialization happen once, so the receiver is registered once and the
        // static fields are read once.
        if (mContext != null) {
            Log.d(TAG, "you had been initialized this lib before.");
            return;
        }

        // Keeping the application context stops the long-lived singleton from holding an Activity.
        mContext = aContext.getApplicationContext();
        atomSp = mContext.getSharedPreferences("atom_sp", Context.MODE_PRIVATE);

        // 静态信息
        mAtomModel.aid = getAid();
        mAtomModel.ua = getUa();
        mAtomModel.osversion = getOsVersion();
        mAtomModel.dev_name = getDevmM();
        mAtomModel.cc = cc;

        // These reads come after mContext is set because they use it; imsi, imei, icc, conn, mtid
        // and mtxid are refreshed here.
        refreshDeviceInfo();
        refreshNetworkState();
        initNetworkChangeReceiver();
        // initSmidAndOaid throws unless called on the main thread, so a default initAtom call must
        // also run there.
        if (!mWithoutSzlm) {
            initSmidAndOaid(mContext, cc);
        }
    }

    /**
     * 以清单中的配置(ik_appid, ik_token, ik_version, 渠道信息)初始化Atom, 暂不初始化数盟SDK, 之后由{@link #initSmidAndOaid()}获取smid/oaid
     */
    public void initAtomWithoutSzlm(Context aContext) {
        // A null context and a repeat call both end here with the same log message.
        if (aContext == null || mContext != null) {
            Log.d(TAG, "you had been initialized this lib before.");
            return;
        }
        // Manifest values are copied into the model before initAtom runs, and the manifest cc is
        // passed on as the cc argument.
        AtomMeta atomMeta = AtomMeta.obtainFrom(aContext.getApplicationContext());
        mAtomModel.appId = atomMeta.appId;
        mAtomModel.appToken = atomMeta.appToken;
        mAtomModel.cv = atomMeta.cv;
        mAtomModel.lc = atomMeta.lc;
        mWithoutSzlm = true;
        initAtom(aContext, atomMeta.cc);
    }

    /**
     * 初始化数盟SDK, 获取smid/oaid
     */
    public void initSmidAndOaid() {
        // Reuses the stored context and cc, so it only works after initAtom has set mContext and
        // atomSp, and it must run on the main thread.
        initSmidAndOaid(mContext, mAtomModel.cc);
    }

    /**
     * 以空cc值初始化Atom
     */
    public void initAtom(Context aContext) {
        initAtom(aContext, "");
    }

    /**
     * 更新设备信息，包括{@link AtomModel#imsi}, {@link AtomModel#imei}, {@link AtomModel#icc}
     */
    public void refreshDeviceInfo() {
        mAtomModel.imsi = getImsi();
        mAtomModel.imei = getImei();
        mAtomModel.icc = getIcc();
    }

    /**
     * 更新网络信息 , 包括{@link AtomModel#conn}, {@link AtomModel#mtid}, {@link AtomModel#mtxid}
     */
    public void refreshNetworkState() {
        mAtomModel.conn = AtomNetworkUtils.getNetworkName(6, mContext);

        String[] netinfo = getWifiState();
        // getWifiState always returns a two-element array, so when Wi-Fi can't be read both fields
        // are overwritten with "" rather than keeping old values.
        if (netinfo != null && netinfo.length >= 2) {
            mAtomModel.mtid = netinfo[0];
            mAtomModel.mtxid = netinfo[1];
        }
    }


    private void initNetworkChangeReceiver() {
        IntentFilter netFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered with the highest priority value; the receiver object itself is not kept in a
        // field.
        netFilter.setPriority(Integer.MAX_VALUE);

        AtomNetworkChangeReceiver receiver = new AtomNetworkChangeReceiver();
        mContext.registerReceiver(receiver, netFilter);
    }

    public AtomModel  getAtomModel() {
        return mAtomModel;
    }

    /**
     * 加密
     */
    public String encrypt(String val){
        return EncryptUtils.encrypt(val);
    }

    public String reverseHexString(String hexString) {
        return EncryptUtils.reverseHexString(hexString);
    }

    /**
     * 获取WiFi名称的MD5以及去掉冒号的WiFi地址
     * @return 数组两个元素，一个为WiFi名称的MD5，一个为Wifi的地址
     */
    private String[] getWifiState() {
        // This default pair is returned on every failure path.
        String[] netinfo = new String[] { "", "" };

        if (mContext == null) {
            return netinfo;
        }
        final boolean vivo6PermissionError;
        try {
            // If the check reports true or throws, the Wi-Fi read is skipped entirely.
            vivo6PermissionError = SystemInfoUtils.needAskLocationPermissionVivo6(mContext);
            if (vivo6PermissionError) {
                return netinfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return netinfo;
        }

        try {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wifiManager.getConnectionInfo();
            if (wi == null) {
                return netinfo;
            }
            String wifiIN = "";
            String wifiBS = "";
            wifiIN = wi.getSSID();
            wifiBS = wi.getBSSID();

            // A non-empty SSID is hashed with AtomMd5Utils over its default-charset bytes.
            // Example: BSSID "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff", while a non-empty BSSID
            // with no colon becomes "".
            String mtid = TextUtils.isEmpty(wifiIN) ? "" : AtomMd5Utils.encode(wifiIN.getBytes());
            String mxtid = TextUtils.isEmpty(wifiBS) ? "" : wifiBS.contains(":") ? wifiBS.replaceAll(":", "") : "";

            return new String[] { mtid, mxtid };
        } catch (Throwable e) {
            return netinfo;
        }
    }

    /**
     * Values already known are replayed at once on the caller's thread, so an observer added late
     * still gets smid and oaid.
     */
    public void addAtomObserver(AtomObserver observer) {
        if (observer != null) {
            mAtomObservers.add(observer);
            if (!TextUtils.isEmpty(mAtomModel.getSmid())) {
                observer.onSmidAcquired(mAtomModel.getSmid());
            }
            if (!TextUtils.isEmpty(mAtomModel.getOaid())) {
                observer.onOaidAcquired(mAtomModel.getOaid());
            }
        }
    }

    public void removeAtomObserver(AtomObserver observer) {
        mAtomObservers.remove(observer);
    }

    private void initSmidAndOaid(final Context context, final String cc){
        // The SDK must be started from the main looper; calling from any other thread throws
        // before anything is started.
        if(Looper.getMainLooper() != Looper.myLooper()){
            throw new IllegalStateException("Smid SDK must init in main thread!!");
        }
        cn.shuzilm.core.Main.init(context , "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBANGNe7scN6UuPmr3RjYOUNB26VPXrbntP2wWaeahMNvx2Sm+d54mZ59I3JA7joGaGy3/fht6qWM7AREiBlhydIcCAwEAAQ==");
        // Cached values are read first; only a missing one starts a polling timer.
        String localSmid = atomSp.getString("smid","");
        String localOaid = atomSp.getString("oaid","");
        if(TextUtils.isEmpty(localSmid)){

            // The first run is immediate and then every 10000 ms. Each tick rechecks the
            // preferences and cancels the timer once a smid has been stored; otherwise it queries
            // the SDK again.
            final Timer smidTimer = new Timer();
            smidTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    String smid = atomSp.getString("smid","");
                    if(!TextUtils.isEmpty(smid)){
                        smidTimer.cancel();
                    }else{
                        cn.shuzilm.core.Main.getQueryID(context ,(cc == null ? "" : cc) , "" , 1 ,
                                new cn.shuzilm.core.Listener() {
                                    @Override
                                    public void handler(String smid) {
                                        // An empty reply is ignored, so the timer keeps polling.
                                        if (!TextUtils.isEmpty(smid)){
                                            // Storing first lets the next tick see the value and
                                            // cancel the timer; the value is then merged into the
                                            // model and sent to observers.
                                            atomSp.edit().putString("smid",smid).apply();
                                            AtomManager.getInstance().getAtomBuilder().setSmid(smid).build();
                                            if (mAtomObservers != null) {
                                                for (AtomObserver observer : mAtomObservers) {
                                                    if (observer != null) {
                                                        observer.onSmidAcquired(smid);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                    }
                }
            }, 0, 10000); // 每10s生成一次smid，确保smid能生成
        }else {
            // Cached path: the model is updated and observers are notified synchronously on the
            // calling main thread.
            getInstance().getAtomBuilder().setSmid(localSmid).build();
            if (mAtomObservers != null) {
                for (AtomObserver observer : mAtomObservers) {
                    if (observer != null) {
                        observer.onSmidAcquired(localSmid);
                    }
                }
            }
        }

        // Same scheme for oaid: poll only when nothing is cached, and stop once a value is stored.
        if(TextUtils.isEmpty(localOaid)){
            final Timer oaidTimer = new Timer();
            oaidTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    String oaid = atomSp.getString("oaid","");
                    if(!TextUtils.isEmpty(oaid)){
                        oaidTimer.cancel();
                    }else{
                        cn.shuzilm.core.Main.getOpenAnmsID(context, new cn.shuzilm.core.Listener() {
                            @Override
                            public void handler(String oaid) {
                                if (!TextUtils.isEmpty(oaid)){
                                    atomSp.edit().putString("oaid",oaid).apply();
                                    AtomManager.getInstance().getAtomBuilder().setOaid(oaid).build();
                                    if (mAtomObservers != null) {
                                        for (AtomObserver observer : mAtomObservers) {
                                            if (observer != null) {
                                                observer.onOaidAcquired(oaid);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }, 0, 10000); // 每10s生成一次oaid，确保oaid能生成
        }else {
            getInstance().getAtomBuilder().setOaid(localOaid).build();
            if (mAtomObservers != null) {
                for (AtomObserver observer : mAtomObservers) {
                    if (observer != null) {
                        observer.onOaidAcquired(localOaid);
                    }
                }
            }
        }
    }

    /**
     * Each call returns a builder with all fields null, so build changes only the fields that were
     * set.
     */
    public Builder getAtomBuilder(){
        return new Builder();
    }

    /**
     * Because each field is copied only when non-null, a builder can't set a model field to null,
     * but "" does clear it. Example: setCv("2.0").build() changes cv alone.
     */
    private void buildBizParam(Builder builder){
        if(builder == null ){
            return;
        }
        if(builder.getLc() != null){
            mAtomModel.lc = builder.getLc();
        }
        if(builder.getCv() != null){
            mAtomModel.cv = builder.getCv();
        }
        if(builder.getCc() != null){
            mAtomModel.cc = builder.getCc();
        }
        if(builder.getUidSid() != null){
            // The old uid is compared before it is replaced; TextUtils.equals accepts nulls.
            // Example: old pair [null, null] and new ["100", "s1"] notify observers with "100",
            // while a new sid with the same uid notifies nobody.
            boolean uidChanged = !TextUtils.equals(mAtomModel.uid_sid[0], builder.getUidSid()[0]);
            // The builder's array reference replaces the volatile field in one write, so readers
            // see either the whole old pair or the whole new pair.
            mAtomModel.uid_sid = builder.getUidSid();
            if (uidChanged) {
                for (AtomObserver observer : mAtomObservers) {
                    observer.onUidUpdated(mAtomModel.uid_sid[0]);
                }
            }
        }
        if(builder.getDevi() != null){
            mAtomModel.devi = builder.getDevi();
        }
        if(builder.getVv() != null){
            mAtomModel.vv = builder.getVv();
        }
        if(builder.getSmid() != null){
            mAtomModel.smid = builder.getSmid();
        }
        if(builder.getLogid() != null){
            mAtomModel.logid = builder.getLogid();
        }
        if(builder.getCpu() != null){
            mAtomModel.cpu = builder.getCpu();
        }
        if(builder.getRam() != null){
            mAtomModel.ram = builder.getRam();
        }
        if(builder.getNdid() != null){
            mAtomModel.ndid = builder.getNdid();
        }
        if(builder.getSourceInfo() != null){
            mAtomModel.source_info = builder.getSourceInfo();
        }
        if(builder.getProto() != null){
            mAtomModel.proto = builder.getProto();
        }
        if(builder.getOaid() != null){
            mAtomModel.oaid = builder.getOaid();
        }
        // The lca fields are read directly because Builder has no getters for them.
        if(builder.lca_coun != null){
            mAtomModel.lca_coun = builder.lca_coun;
        }
        if(builder.lca_lang != null){
            mAtomModel.lca_lang = builder.lca_lang;
        }
    }

    /**
     * An inner class, so it needs an enclosing AtomManager instance to be created; build still
     * merges into the singleton.
     */
    public class Builder{
        public String[] uid_sid;
        public String lc;
        public String cv;
        public String cc;
        public String devi;
        public String vv;
        public String smid;
        public String logid;
        public String cpu;
        public String ram;
        public String ndid;
        public String source_info;
        public String proto;
        public String oaid;
        public String lca_coun;
        public String lca_lang;

        public Builder setUidSid(String uid,String sid) {
            // A new array each call, so the pair the model already holds is never changed in
            // place.
            this.uid_sid = new String[2];
            this.uid_sid[0] = uid;
            this.uid_sid[1] = sid;
            return this;
        }

        public Builder setLc(String lc) {
            this.lc = lc;
            return this;
        }

        public Builder setCv(String cv) {
            this.cv = cv;
            return this;
        }

        public Builder setCc(String cc) {
            this.cc = cc;
            return this;
        }

        public Builder setDevi(String devi) {
            this.devi = devi;
            return this;
        }

        public Builder setVv(String vv) {
            this.vv = vv;
            return this;
        }

        public Builder setSmid(String smid) {
            this.smid = smid;
            return this;
        }

        public Builder setLogId(String logid) {
            this.logid = logid;
            return this;
        }

        public Builder setCpu(String cpu) {
            this.cpu = cpu;
            return this;
        }

        public Builder setRam(String ram) {
            this.ram = ram;
            return this;
        }

        public Builder setNdid(String ndid) {
            this.ndid = ndid;
            return this;
        }

        public Builder setSourceInfo(String source_info) {
            this.source_info = source_info;
            return this;
        }

        public Builder setProto(String proto) {
            this.proto = proto;
            return this;
        }

        /**
         * Returns void, so it ends a setter chain; the merge happens right away on the calling
         * thread.
         */
        public void build(){
            AtomManager.getInstance().buildBizParam(this);
        }

        public Builder setOaid(String oaid) {
            this.oaid = oaid;
            return this;
        }

        public Builder setLca_coun(String lca_coun) {
            this.lca_coun = lca_coun;
            return this;
        }

        public Builder setLca_lang(String lca_lang) {
            this.lca_lang = lca_lang;
            return this;
        }

        public String[] getUidSid() {
            return uid_sid;
        }

        public String getLc() {
            return lc;
        }

        public String getCv() {
            return cv;
        }

        public String getCc() {
            return cc;
        }

        public String getDevi() {
            return devi;
        }

        public String getVv() {
            return vv;
        }

        public String getSmid() {
            return smid;
        }

        public String getLogid() {
            return logid;
        }

        public String getCpu() {
            return cpu;
        }

        public String getRam() {
            return ram;
        }

        public String getNdid() {
            return ndid;
        }

        public String getSourceInfo() {
            return source_info;
        }

        public String getProto() {
            return proto;
        }

        public String getOaid() {
            return oaid;
        }
    }

    /**
     * Called from addAtomObserver, from initSmidAndOaid and from the SDK reply handlers.
     * onUidUpdated has an empty default, so implementers need only the two identifier callbacks.
     */
    public interface AtomObserver {
        /**
         * smid回调
         *
         * @param smid smid
         */
        void onSmidAcquired(String smid);

        /**
         * oaid回调
         *
         * @param oaid oaid
         */
        void onOaidAcquired(String oaid);

        /**
         * uid变化回调
         *
         * @param uid uid
         */
        default void onUidUpdated(String uid) {
        }
    }
}
