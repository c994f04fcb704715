/*
 * Measures each OkHttp call phase by phase and turns the timings into one NetworkLogModel record
 * per call. FACTORY builds a fresh listener for every call, with an increasing id and the
 * observers made by the registered factories. OkHttp then invokes the callbacks in event order.
 * Each callback stamps System.nanoTime into a field, derives millisecond durations from earlier
 * stamps, and forwards the event to the observers. At callEnd or callFailed the listener feeds an
 * RTT sample to IkNetQualityEvaluator, copies the evaluator's current scores into the record and
 * queues it with NetworkLogManager. The static fields (observer factories, DNS filter,
 * IP-gathering switch) are shared by all listeners.
 */
package com.quavatro.ingkee.network.quality;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.iknetevaluator.model.HttpRttReport;
import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.ingkee.network.quality.filter.DnsOptimizeFilter;
import com.quavatro.ingkee.network.quality.observer.HttpEventObserver;
import com.quavatro.ingkee.network.quality.track.NetworkLogManager;
import com.quavatro.ingkee.network.quality.track.NetworkLogModel;
import com.quavatro.ingkee.network.quality.utils.SysProxyInspectUtils;
import com.quavatro.ingkee.network.quality.utils.XidUtils;
import com.quavatro.ingkee.tracker.TrackerConfig;
import com.quavatro.ingkee.tracker.Trackers;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class HttpEventListener extends EventListener {
    public static final String TAG = "NetworkQuality";
    private static final String COUNT_3 = "%.3f";
    /**
     * Nanoseconds per millisecond; every stored duration is a System.nanoTime difference divided
     * by this.
     */
    private static final double UNIT_1000000 = 1000000.0d;
    /**
     * Shared by every listener; while it is null, connectionAcquired records dnsOptimize as "-1".
     */
    private static DnsOptimizeFilter sDnsOptimizeFilter;
    /**
     * Copy-on-write, so factories can be registered or removed while FACTORY is iterating for
     * another call. A listener keeps the observers it got at creation, so registry changes only
     * affect calls created later.
     */
    private static CopyOnWriteArrayList<HttpEventObserver.Factory> sObserverFactories = new CopyOnWriteArrayList<>();
    /**
     * Global switch read in connectionAcquired; when false, the remote IP and dnsOptimize are not
     * filled in.
     */
    private static boolean gatherIpEnable = true;
    private ArrayList<HttpEventObserver> mObservers;
    /**
     * System.nanoTime stamps of each phase. A value of 0 means the event never fired for this
     * call, and callEnd and callFailed rely on that to decide whether to queue the record.
     */
    private long callStartTime = 0;
    private long dnsStartTime = 0;
    private long dnsEndTime = 0;
    private long connectStartTime = 0;
    private long connectEndTime = 0;
    private long connectFailedTime = 0;
    private long secureConnectstartTime = 0;
    private long secureConnectEndTime = 0;
    private long requestHeadersStartTime = 0;
    private long requestHeadersEndTime = 0;
    private long requestBodyStartTime = 0;
    private long requestBodyEndTime = 0;
    private long responseHeadersStartTime = 0;
    private long responseHeadersEndTime = 0;
    private long responseBodyStartTime = 0;
    private long responseBodyEndTime = 0;
    private long connectionAcquiredTime = 0;
    private long connectionReleasedTime = 0;
    private long callFailedTime = 0;
    private long callEndTime = 0;
    private long fetchStartTime = 0;
    /**
     * Set only by connectStart, so it stays false when OkHttp reuses a pooled connection. It
     * selects whether block is measured and which start stamp cost is measured from.
     */
    private boolean connUnReused = false;
    private final long callId;
    /**
     * The per-call record that every callback writes into; this same instance is what callEnd or
     * callFailed queues.
     */
    private NetworkLogModel networkLogModel;
    private Uri uri;
    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        // Ids start at 1 and grow across all calls created through this factory; AtomicLong keeps
        // them distinct when calls are created on several threads.
        final AtomicLong nextCallId = new AtomicLong(1);

        @Override
        public EventListener create(Call call) {
            // Invoked once for every call the factory sees, before the listener is constructed.
            NetworkLogManager.getInstance().startForeBackgroundReport();
            long callId = this.nextCallId.getAndIncrement();
            ArrayList<HttpEventObserver> observers = new ArrayList<>();
            for (HttpEventObserver.Factory factory : HttpEventListener.sObserverFactories) {
                // A null factory, or a factory returning null, contributes nothing, so the list
                // handed to the listener holds only non-null observers.
                HttpEventObserver observer = factory != null ? factory.create(call) : null;
                if (observer != null) {
                    observers.add(observer);
                }
            }
            // The nanoTime passed here becomes fetchStartTime, so it is taken at listener creation
            // rather than at callStart.
            return new HttpEventListener(callId, call.request().url(), System.nanoTime(), observers);
        }
    };

    /**
     * Static, so it switches IP gathering for every listener, including calls already in flight
     * whose connectionAcquired has not run yet.
     */
    public static void enableGatherIp(boolean enable) {
        gatherIpEnable = enable;
    }

    public static void registerObserverFactory(HttpEventObserver.Factory factory) {
        sObserverFactories.add(factory);
    }

    public static void unregisterObserverFactory(HttpEventObserver.Factory factory) {
        sObserverFactories.remove(factory);
    }

    public static void setDnsOptimizeFilter(DnsOptimizeFilter filter) {
        sDnsOptimizeFilter = filter;
    }

    /**
     * Parses the request URL into an android Uri once; initRequest and responseHeadersEnd read the
     * host, path, scheme and the xid query parameter from it.
     */
    public HttpEventListener(long callId, HttpUrl url, long start, ArrayList<HttpEventObserver> observer) {
        this.callId = callId;
        this.fetchStartTime = start;
        this.networkLogModel = new NetworkLogModel();
        this.uri = Uri.parse(url.toString());
        this.mObservers = observer;
        initRequest();
    }

    private void initRequest() {
        // fetchStart is wall-clock milliseconds, unlike the nanoTime fields, so it lines up with
        // reqTime, respTime and reqStart.
        this.networkLogModel.fetchStart = String.valueOf(System.currentTimeMillis());
        this.networkLogModel.reqHost = this.uri.getHost();
        this.networkLogModel.reqPath = this.uri.getPath();
        this.networkLogModel.reqScheme = this.uri.getScheme();
    }

    /**
     * Only the two terminal events print anything, and only when a tracker config exists and is
     * debuggable; at that point the record is complete.
     */
    private void recordEventLog(String eventName) {
        if (eventName.equalsIgnoreCase("callEnd") || eventName.equalsIgnoreCase("callFailed")) {
            TrackerConfig config = Trackers.getInstance().getTrackerConfig();
            if (config != null && config.isDebuggable()) {
                Log.i(TAG, "Network info: " + this.networkLogModel.toString());
            }
        }
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        this.callStartTime = System.nanoTime();
        // reqMethod is taken from the call's original request.
        this.networkLogModel.reqMethod = call.request().method();
        recordEventLog("callStart");
        // Every forwarding loop ends at the first null entry, so observers after it would miss
        // this event; lists built by FACTORY contain no nulls.
        ArrayList<HttpEventObserver> observers = this.mObservers;
        if (observers != null) {
            for (HttpEventObserver observer : observers) {
                if (observer != null) {
                    observer.callStart(call);
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        this.dnsStartTime = System.nanoTime();
        // task is the wait from callStart to the first network step. When DNS runs it is measured
        // here, e.g. callStart at 5 ms and dnsStart at 7.5 ms gives "2.500".
        this.networkLogModel.task = safeConvertCost(this.dnsStartTime - this.callStartTime);
        recordEventLog("dnsStart");
        ArrayList<HttpEventObserver> observers = this.mObservers;
        if (observers != null) {
            for (HttpEventObserver observer : observers) {
                if (observer != null) {
                    observer.dnsStart(call, domainName);
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        this.dnsEndTime = System.nanoTime();
        // dns is the lookup time in milliseconds; a non-empty dns later tells callEnd and
        // callFailed to measure cost from dnsStart.
        this.networkLogModel.dns = safeConvertCost(this.dnsEndTime - this.dnsStartTime);
        recordEventLog("dnsEnd");
        ArrayList<HttpEventObserver> observers = this.mObservers;
        if (observers != null) {
            for (HttpEventObserver observer : observers) {
                if (observer != null) {
                    observer.dnsEnd(call, domainName, inetAddressList);
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        this.connectStartTime = System.nanoTime();
        // Fills task only if dnsStart has not already set it, so task counts up to the earliest
        // network step.
        if (TextUtils.isEmpty(this.networkLogModel.task)) {
            this.networkLogModel.task = safeConvertCost(this.connectStartTime - this.callStartTime);
        }
        // Marks the call as using a new connection; OkHttp does not fire connectStart when a
        // pooled connection is reused.
        this.connUnReused = true;
        this.networkLogModel.conReused = "0";
        recordEventLog("connectStart");
        ArrayList<HttpEventObserver> observers = this.mObservers;
        if (observers != null) {
            for (HttpEventObserver observer : observers) {
                if (observer != null) {
                    observer.connectStart(call, inetSocketAddress, proxy);
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        this.secureConnectstartTime = System.nanoTime();
        recordEventLog("secureConnectStart");
        ArrayList<HttpEventObserver> observers = this.mObservers;
        if (observers != null) {
            for (HttpEventObserver observer : observers) {
                if (observer != null) {
                    observer.secureConnectStart(call);
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        this.secureConnectEndTime = System.nanoTime();
        // secureConnect is the TLS handshake time in milliseconds; it is not written for plain
        // HTTP calls, where the secure-connect events do not fire.
        this.networkLogModel.secureConnect = safeConvertCost(this.secureConnectEndTime - this.secureConnectstartTime);
        recordEventLog("secureConnectEnd");
        ArrayList<HttpEventObserver> observers = this.mObservers;
        if (observers != null) {
            for (HttpEventObserver observer : observers) {
                if (observer != null) {
                    observer.secureConnectEnd(call, handshake);
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        this.connectEndTime = System.nanoTime();
        // connect spans connectStart to connectEnd, so it includes the TLS handshake that happens
        // between them.
        this.networkLogModel.connect = safeConvertCost(this.connectEndTime - this.connectStartTime);
        recordEventLog("connectEnd");
        ArrayList<HttpEventObserver> observers = this.mObservers;
        if (observers != null) {
            for (HttpEventObserver observer : observers) {
                if (observer != null) {
                    observer.connectEnd(call, inetSocketAddress, proxy, protocol);
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // Sets respCode from the exception type first; a later connectFailed or callFailed can
        // overwrite it.
        getExceptionCode(ioe);
        this.connectFailedTime = System.nanoTime();
        // connectStartTime is re-stamped on every attempt, so after a retry on another route this
        // holds the time of the latest failed attempt only.
        this.networkLogModel.connect = safeConvertCost(this.connectFailedTime - this.connectStartTime);
        recordEventLog("connectFailed");
        ArrayList<HttpEventObserver> observers = this.mObservers;
        if (observers != null) {
            for (HttpEventObserver observer : observers) {
                if (observer != null) {
                    observer.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        this.connectionAcquiredTime = System.nanoTime();
        try {
            // All IP and filter work sits inside the try, so a null socket address or address does
            // not abort the rest of the callback; the exception is only printed.
            if (gatherIpEnable) {
                InetSocketAddress socketAddress = (InetSocketAddress) connection.socket().getRemoteSocketAddress();
                this.networkLogModel.ip = socketAddress.getAddress().getHostAddress();
                if (sDnsOptimizeFilter == null) {
                    // dnsOptimize has three values: "-1" when no filter is set, "1" when the
                    // filter accepts the host and IP pair, and "0" when it rejects the pair or
                    // either string is empty.
                    this.networkLogModel.dnsOptimize = "-1";
                } else if (TextUtils.isEmpty(this.networkLogModel.reqHost) || TextUtils.isEmpty(this.networkLogModel.ip) || !sDnsOptimizeFilter.filtrate(this.networkLogModel.reqHost, this.networkLogModel.ip)) {
                    this.networkLogModel.dnsOptimize = "0";
                } else {
                    this.networkLogModel.dnsOptimize = "1";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Protocol.toString gives OkHttp's protocol identifier, such as "http/1.1" or "h2".
        this.networkLogModel.netProtocolName = connection.protocol().toString();
        Handshake handshake = connection.handshake();
        this.networkLogModel.sysProxy = SysProxyInspectUtils.getProxyStatusDescription();
        Route route = connection.route();
        Proxy proxy = route == null ? null : route.proxy();
        // The value is "custom" when the route or its proxy is null, "no" for a DIRECT proxy, and
        // "yes" for any other proxy type.
        this.networkLogModel.reqProxy = proxy == null ? "custom" : proxy.type() == Proxy.Type.DIRECT ? "no" : "yes";
        // handshake is null for plain HTTP connections, so the TLS version and certificate fields
        // are left untouched then.
        if (handshake != null) {
            this.networkLogModel.tlsProtocolVersion = handshake.tlsVersion().javaName();
            List<Certificate> certificatesList = handshake.peerCertificates();
            if (certificatesList != null && !certificatesList.isEmpty()) {
                // Only the first peer certificate is read for issuer and subject; a first
                // certificate that is not X.509 is skipped.
                Certificate certificate = certificatesList.get(0);
                if (certificate instanceof X509Certificate) {
                    X509Certificate x509Certificate = (X509Certificate) certificate;
                    Principal issuer = x509Certificate.getIssuerDN();
                    Principal subject = x509Certificate.getSubjectDN();
                    this.networkLogModel.peerCertIssuer = issuer == null ? "" : issuer.getName();
                    this.networkLogModel.peerCertSubject = subject == null ? "" : subject.getName();
                }
            }
        }
        recordEventLog("connectionAcquired");
        ArrayList<HttpEventObserver> observers = this.mObservers;
        if (observers != null) {
            for (HttpEventObserver observer : observers) {
                if (observer != null) {
                    observer.connectionAcquired(call, connection);
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        this.connectionReleasedTime = System.nanoTime();
        recordEventLog("connectionReleased");
        ArrayList<HttpEventObserver> observers = this.mObservers;
        if (observers != null) {
            for (HttpEventObserver observer : observers) {
                if (observer != null) {
                    observer.connectionReleased(call, connection);
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        this.requestHeadersStartTime = System.nanoTime();
        // block is the gap between finishing a new connection and starting to write headers. It is
        // skipped for reused connections, where connectEndTime is still 0.
        if (this.connUnReused) {
            this.networkLogModel.block = safeConvertCost(this.requestHeadersStartTime - this.connectEndTime);
        }
        // For a reused connection neither dnsStart nor connectStart fires, so task ends here
        // instead.
        if (TextUtils.isEmpty(this.networkLogModel.task)) {
            this.networkLogModel.task = safeConvertCost(this.requestHeadersStartTime - this.callStartTime);
        }
        // reqStart is wall-clock milliseconds at the moment headers start being written.
        this.networkLogModel.reqStart = String.valueOf(System.currentTimeMillis());
        recordEventLog("requestHeadersStart");
        ArrayList<HttpEventObserver> observers = this.mObservers;
        if (observers != null) {
            for (HttpEventObserver observer : observers) {
                if (observer != null) {
                    observer.requestHeadersStart(call);
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        this.requestHeadersEndTime = System.nanoTime();
        recordEventLog("requestHeadersEnd");
        ArrayList<HttpEventObserver> observers = this.mObservers;
        if (observers != null) {
            for (HttpEventObserver observer : observers) {
                if (observer != null) {
                    observer.requestHeadersEnd(call, request);
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        this.requestBodyStartTime = System.nanoTime();
        recordEventLog("requestBodyStart");
        ArrayList<HttpEventObserver> observers = this.mObservers;
        if (observers != null) {
            for (HttpEventObserver observer : observers) {
                if (observer != null) {
                    observer.requestBodyStart(call);
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        this.requestBodyEndTime = System.nanoTime();
        // reqCost covers headers plus body, measured from requestHeadersStart; it is written only
        // for calls whose request body events fire.
        this.networkLogModel.reqCost = safeConvertCost(this.requestBodyEndTime - this.requestHeadersStartTime);
        this.networkLogModel.totalBytesSent = String.valueOf(byteCount);
        recordEventLog("requestBodyEnd");
        ArrayList<HttpEventObserver> observers = this.mObservers;
        if (observers != null) {
            for (HttpEventObserver observer : observers) {
                if (observer != null) {
                    observer.requestBodyEnd(call, byteCount);
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        this.responseHeadersStartTime = System.nanoTime();
        recordEventLog("responseHeadersStart");
        ArrayList<HttpEventObserver> observers = this.mObservers;
        if (observers != null) {
            for (HttpEventObserver observer : observers) {
                if (observer != null) {
                    observer.responseHeadersStart(call);
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        String uid;
        super.responseHeadersEnd(call, response);
        this.responseHeadersEndTime = System.nanoTime();
        // Both values come from OkHttp as wall-clock milliseconds; reqTime also feeds the exid
        // computation below.
        long reqTime = response.sentRequestAtMillis();
        long respTime = response.receivedResponseAtMillis();
        this.networkLogModel.reqTime = String.valueOf(reqTime);
        this.networkLogModel.respTime = String.valueOf(respTime);
        this.networkLogModel.respCode = String.valueOf(response.code());
        Headers headers = response.headers();
        // respSize holds the raw Content-Length header, which is null when the server sent none;
        // callEnd then cannot parse it and skips the RTT sample.
        if (headers != null) {
            this.networkLogModel.respSize = headers.get("Content-Length");
        } else {
            this.networkLogModel.respSize = "";
        }
        try {
            // Failures while building exid are caught and printed, so observer notification still
            // happens.
            TrackerConfig config = Trackers.getInstance().getTrackerConfig();
            if (config != null) {
                uid = config.getUid();
            } else {
                uid = "";
            }
            // The request's xid query parameter, or null when it is absent, is passed to XidUtils
            // as is.
            String instiVal = this.uri.getQueryParameter("xid");
            this.networkLogModel.exid = XidUtils.genXid(this.uri.getPath(), uid, instiVal, String.valueOf(reqTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        recordEventLog("responseHeadersEnd");
        ArrayList<HttpEventObserver> observers = this.mObservers;
        if (observers != null) {
            for (HttpEventObserver observer : observers) {
                if (observer != null) {
                    observer.responseHeadersEnd(call, response);
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        this.requestBodyStartTime = System.nanoTime();
        recordEventLog("responseBodyStart");
        ArrayList<HttpEventObserver> observers = this.mObservers;
        if (observers != null) {
            for (HttpEventObserver observer : observers) {
                if (observer != null) {
                    observer.responseBodyStart(call);
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        this.responseBodyEndTime = System.nanoTime();
        // resCost spans response headers plus body. req spans the whole exchange, from the first
        // request header write to the last response byte.
        this.networkLogModel.resCost = safeConvertCost(this.responseBodyEndTime - this.responseHeadersStartTime);
        this.networkLogModel.req = safeConvertCost(this.responseBodyEndTime - this.requestHeadersStartTime);
        this.networkLogModel.totalBytesReceived = String.valueOf(byteCount);
        recordEventLog("responseBodyEnd");
        ArrayList<HttpEventObserver> observers = this.mObservers;
        if (observers != null) {
            for (HttpEventObserver observer : observers) {
                if (observer != null) {
                    observer.responseBodyEnd(call, byteCount);
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        this.callEndTime = System.nanoTime();
        // cost measures the network part of the call. It runs from dnsStart when a lookup ran,
        // from connectStart for a new connection without a lookup, and from requestHeadersStart
        // for a reused one. Example: dnsStart at 10 ms and callEnd at 130 ms give "120.0". Unlike
        // safeConvertCost, the value is an unformatted double.
        if (this.connUnReused) {
            if (!TextUtils.isEmpty(this.networkLogModel.dns)) {
                this.networkLogModel.cost = String.valueOf((((double) (this.callEndTime - this.dnsStartTime)) * 1.0d) / UNIT_1000000);
            } else {
                this.networkLogModel.cost = String.valueOf((((double) (this.callEndTime - this.connectStartTime)) * 1.0d) / UNIT_1000000);
            }
        } else {
            this.networkLogModel.cost = String.valueOf((((double) (this.callEndTime - this.requestHeadersStartTime)) * 1.0d) / UNIT_1000000);
        }
        this.networkLogModel.ucost = this.networkLogModel.cost;
        // total runs from callStart and is also unformatted, e.g. 12345678 ns gives "12.345678".
        this.networkLogModel.total = String.valueOf((((double) (this.callEndTime - this.callStartTime)) * 1.0d) / UNIT_1000000);
        try {
            // RTT samples are reported for success and 5xx responses but not for 4xx. A missing or
            // unparsable respCode or respSize throws, and the sample is silently dropped.
            int code = Integer.parseInt(this.networkLogModel.respCode);
            if (code < 400 || 500 <= code) {
                // Converts bytes to kilobytes, e.g. a Content-Length of 2048 gives 2.0.
                double size = ((double) Long.parseLong(this.networkLogModel.respSize)) / 1024.0d;
                // rtt is the time from starting to write request headers to receiving the full
                // response headers, in milliseconds.
                double rtt = (((double) (this.responseHeadersEndTime - this.requestHeadersStartTime)) * 1.0d) / UNIT_1000000;
                // localElapsed is the pre-request time not spent on DNS or connecting. Example:
                // callStart 0, DNS from 10 to 40 ms, connect from 40 to 90 ms and
                // requestHeadersStart at 100 ms give 100 − 30 − 50 = 20 ms. On a reused connection
                // both subtracted spans are 0.
                double localElapsed = ((double) (((this.requestHeadersStartTime - this.callStartTime) - (this.dnsEndTime - this.dnsStartTime)) - (this.connectEndTime - this.connectStartTime))) / UNIT_1000000;
                HttpRttReport rttReport = new HttpRttReport(rtt, size, localElapsed);
                rttReport.statusCode = code;
                IkNetQualityEvaluator.getInstance().updateRttReport(rttReport);
            }
        } catch (Exception e) {
        }
        // The evaluator's scores are read after this call's sample was submitted, and they are
        // copied into the record as strings.
        NetQualityReport netQualityBean = IkNetQualityEvaluator.getInstance().getNetQuality();
        this.networkLogModel.netStatus = netQualityBean.getNetQualityString();
        this.networkLogModel.delayScore = String.valueOf(netQualityBean.delayScore);
        this.networkLogModel.stabilityScore = String.valueOf(netQualityBean.stabilityScore);
        this.networkLogModel.waitScore = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        recordEventLog("callEnd");
        // flag is false only when no DNS, connect or connection acquisition happened, so a call
        // that never reached a connection is not queued. Requests to /log/upload are never queued
        // either, which keeps log uploads from adding entries of their own.
        boolean flag = (this.dnsStartTime == 0 && this.connectStartTime == 0 && this.connectionAcquiredTime == 0) ? false : true;
        if (!TextUtils.equals(this.networkLogModel.reqPath, "/log/upload") && flag) {
            NetworkLogManager.getInstance().addNetworkLogModel(this.networkLogModel);
        }
        ArrayList<HttpEventObserver> observers = this.mObservers;
        if (observers != null) {
            for (HttpEventObserver observer : observers) {
                if (observer != null) {
                    observer.callEnd(call);
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        // respCode is overwritten only when the exception matches a mapped type or message;
        // otherwise it keeps any HTTP code set by responseHeadersEnd.
        getExceptionCode(ioe);
        this.callFailedTime = System.nanoTime();
        if (this.connUnReused) {
            if (!TextUtils.isEmpty(this.networkLogModel.dns)) {
                this.networkLogModel.cost = String.valueOf((((double) (this.callFailedTime - this.dnsStartTime)) * 1.0d) / UNIT_1000000);
            } else {
                this.networkLogModel.cost = String.valueOf((((double) (this.callFailedTime - this.connectStartTime)) * 1.0d) / UNIT_1000000);
            }
        } else {
            this.networkLogModel.cost = String.valueOf((((double) (this.callFailedTime - this.requestHeadersStartTime)) * 1.0d) / UNIT_1000000);
        }
        this.networkLogModel.ucost = this.networkLogModel.cost;
        this.networkLogModel.total = String.valueOf((((double) (this.callFailedTime - this.callStartTime)) * 1.0d) / UNIT_1000000);
        try {
            int code = Integer.parseInt(this.networkLogModel.respCode);
            // Only 1003 and 1004 from getExceptionCode feed the evaluator, with a fixed rtt of
            // 10000.0. The sample also needs respSize to parse as a long; if it does not, the
            // exception is swallowed and nothing is reported.
            if (code == 1003 || code == 1004) {
                double size = ((double) Long.parseLong(this.networkLogModel.respSize)) / 1024.0d;
                double localElapsed = ((double) (((this.requestHeadersStartTime - this.callStartTime) - (this.dnsEndTime - this.dnsStartTime)) - (this.connectEndTime - this.connectStartTime))) / UNIT_1000000;
                HttpRttReport rttReport = new HttpRttReport(10000.0d, size, localElapsed);
                rttReport.statusCode = code;
                IkNetQualityEvaluator.getInstance().updateRttReport(rttReport);
            }
        } catch (Exception e) {
        }
        NetQualityReport netQualityBean = IkNetQualityEvaluator.getInstance().getNetQuality();
        this.networkLogModel.netStatus = netQualityBean.getNetQualityString();
        this.networkLogModel.delayScore = String.valueOf(netQualityBean.delayScore);
        this.networkLogModel.stabilityScore = String.valueOf(netQualityBean.stabilityScore);
        this.networkLogModel.waitScore = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        recordEventLog("callFailed");
        boolean flag = (this.dnsStartTime == 0 && this.connectStartTime == 0 && this.connectionAcquiredTime == 0) ? false : true;
        if (!TextUtils.equals(this.networkLogModel.reqPath, "/log/upload") && flag) {
            NetworkLogManager.getInstance().addNetworkLogModel(this.networkLogModel);
        }
        ArrayList<HttpEventObserver> observers = this.mObservers;
        if (observers != null) {
            for (HttpEventObserver observer : observers) {
                if (observer != null) {
                    observer.callFailed(call, ioe);
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Formats nanoseconds as milliseconds with three decimals, e.g. 1234567 gives "1.235".
     * Locale.CHINA fixes '.' as the decimal separator whatever the device locale is, and any
     * formatting failure yields "0".
     */
    private String safeConvertCost(long cost) {
        try {
            return String.format(Locale.CHINA, "%.3f", Double.valueOf(((double) cost) / UNIT_1000000));
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Maps the exception to a numeric respCode. The checks for ConnectException,
     * PortUnreachableException, NoRouteToHostException and BindException must stay before the
     * SocketException check, because those classes extend it and would otherwise all become 1002.
     */
    private void getExceptionCode(IOException ioe) {
        if (ioe instanceof ConnectException) {
            this.networkLogModel.respCode = String.valueOf(1010);
            return;
        }
        if (ioe instanceof SocketTimeoutException) {
            this.networkLogModel.respCode = String.valueOf(1003);
            return;
        }
        if (ioe instanceof UnknownHostException) {
            this.networkLogModel.respCode = String.valueOf(1004);
            return;
        }
        if (ioe instanceof ProtocolException) {
            this.networkLogModel.respCode = String.valueOf(1005);
            return;
        }
        if (ioe instanceof PortUnreachableException) {
            this.networkLogModel.respCode = String.valueOf(1006);
            return;
        }
        if (ioe instanceof NoRouteToHostException) {
            this.networkLogModel.respCode = String.valueOf(1007);
            return;
        }
        if (ioe instanceof MalformedURLException) {
            this.networkLogModel.respCode = String.valueOf(1008);
            return;
        }
        if (ioe instanceof HttpRetryException) {
            this.networkLogModel.respCode = String.valueOf(1009);
            return;
        }
        if (ioe instanceof BindException) {
            this.networkLogModel.respCode = String.valueOf(1011);
            return;
        }
        if (ioe instanceof SocketException) {
            this.networkLogModel.respCode = String.valueOf(1002);
        } else if (ioe != null) {
            if (!TextUtils.isEmpty(ioe.getMessage()) && ioe.getMessage().contains("Canceled")) {
                this.networkLogModel.respCode = String.valueOf(1001);
            } else if (!TextUtils.isEmpty(ioe.getMessage()) && ioe.getMessage().contains("Invalid Response")) {
                this.networkLogModel.respCode = String.valueOf(1012);
            } else if (!TextUtils.isEmpty(ioe.getMessage()) && ioe.getMessage().contains("Permission Denied Response")) {
                this.networkLogModel.respCode = String.valueOf(1013);
            }
        }
    }
}
