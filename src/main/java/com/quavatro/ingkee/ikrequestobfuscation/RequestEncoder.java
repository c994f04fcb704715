package com.quavatro.ingkee.ikrequestobfuscation;

import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;

import java.util.Base64;
import java.util.List;
import java.util.Random;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

class RequestEncoder {

    Request encode(Request originRequest, boolean bodyEncode) {
        HttpUrl originUrl = originRequest.url();
        RequestBody originRequestBody = originRequest.body();

        // 获取原始参数中的用户 uid
        String uid = getQueryUid(originUrl);

        // 生成随机路径
        String randomPath = genRandomPath(originUrl, uid);
        // 获取编码后的请求参数
        String encodedQueries = genEncodeQueries(originUrl, uid, bodyEncode);

        // 编码成功，则替换 body, queries 以及 path
        if (!TextUtils.isEmpty(encodedQueries) && !TextUtils.isEmpty(randomPath)) {
            RequestBody newRequestBody = originRequestBody;
            if (bodyEncode) {
                newRequestBody = genEncodedBody(originRequestBody);
            }
            Request.Builder builder = originRequest.newBuilder()
                    .url(originUrl.newBuilder()
                            .encodedPath(randomPath)
                            .query(encodedQueries)
                            .build())
                    .method(originRequest.method(), newRequestBody);

            return builder.build();
        }
        return originRequest;
    }

    RequestBody genEncodedBody(RequestBody body) {
        if (body == null) {
            return null;
        }
        return new EncodedRequestBody(body);
    }

    private String getQueryUid(HttpUrl url) {
        String uid = url.queryParameter("uid");
        // A missing, empty or literal "null" uid becomes "0"; the uid appears in clear as the last
        // path segment and again inside the encrypted data.
        return TextUtils.isEmpty(uid) || "null".equalsIgnoreCase(uid) ? "0" : uid;
    }

    /**
     * 对原始请求参数进行rc4加密和Base64编码，组装成新的请求参数
     *
     * @param url    原始URL
     * @param uid    原始参数中的uid
     * @param isBody 对当前接口的body是否要加密
     * @return 编码后的参数
     */
    String genEncodeQueries(HttpUrl url, String uid, boolean isBody) {
        // 生成随机字符串
        String randomString = Utils.genRandomLowerString(16);

        // 生成随机头
        String head = randomString.substring(0, 8);
        // Characters 0-8 form the head, which keys the cipher and is placed in the query value;
        // characters 8-12 and 12-16 fill two fields inside the encrypted data.
        IKLog.i(InKeRequestObfuscation.TAG, "request url head = " + head);

        // 生成密码
        byte[] key = Utils.md5(head + InKeRequestObfuscation.salt);
        if (key == null) {
            IKLog.w(InKeRequestObfuscation.TAG, "request url key md5 failed");
            return "";
        }

        // 原始数据格式：
        // 原始路径#用户uid#随机串#时间戳#随机串#请求参数串#是否对Body加密标志位
        long timestamp = System.currentTimeMillis() / 1000 + 5 * 60;
        // Through the interceptor encodedQuery() is never null here, because hasAtomQuery already
        // required two query parameters; a URL without a query would put the text null in that
        // field.
        String originalData = String.format("%s#%s#%s#%s#%s#%s#%s",
                url.encodedPath(),
                uid,
                randomString.substring(8, 12),
                timestamp,
                randomString.substring(12, 16),
                url.encodedQuery(),
                isBody ? "1" : "0"
        );

        byte[] cipherData = Utils.rc4(originalData, key);
        if (cipherData == null) {
            IKLog.w(InKeRequestObfuscation.TAG, "request url data rc4 failed");
            return "";
        }

        String base64UrlEncodedData = Base64.getUrlEncoder().encodeToString(cipherData);
        if (TextUtils.isEmpty(base64UrlEncodedData)) {
            IKLog.w(InKeRequestObfuscation.TAG, "request url data base64 failed");
            return "";
        }

        // 随机生成参数名称
        String paramName = Utils.genRandomLowerString(1, 5);

        StringBuilder queryBuilder = new StringBuilder();
        // Example: encoded data "ABCDEFGH" and head "qwertyui" give the value
        // "ABCDqwertyui10EFGH", so the head and version sit at fixed offsets 4 and 12.
        queryBuilder.append(base64UrlEncodedData, 0, 4);
        queryBuilder.append(head);
        queryBuilder.append(InKeRequestObfuscation.version);
        queryBuilder.append(base64UrlEncodedData.substring(4));

        // 参数值：编码数据前4位 + 随机头 + 版本号 + 剩余编码数据
        return paramName + "=" + queryBuilder.toString();
    }

    /**
     * 生成随机路径。
     *
     * @param originalUrl 原始的URL
     * @param uid         用户uid
     * @return 随机路径
     */
    String genRandomPath(HttpUrl originalUrl, String uid) {
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append('/');

        // 从原始URL中补充随机路径
        List<String> pathSegments = originalUrl.encodedPathSegments();
        int segmentCount = pathSegments.size();
        if (segmentCount > 2) {
            Random random = new Random();

            int randomIndex1 = random.nextInt(segmentCount);
            int randomIndex2 = random.nextInt(segmentCount);

            // On a collision the second index moves forward by one, or to the second-to-last index
            // when it was the last. For /a/b/c/d with both indexes 3, index 2 becomes 4, then 2,
            // giving "/d/c/<uid>".
            if (randomIndex1 == randomIndex2) {
                randomIndex2 += 1;
                if (randomIndex2 >= segmentCount) {
                    randomIndex2 -= 2;
                }
            }

            pathBuilder.append(pathSegments.get(randomIndex1));
            pathBuilder.append('/');
            pathBuilder.append(pathSegments.get(randomIndex2));
        } else if (segmentCount > 0) {
            Random random = new Random();
            int randomIndex1 = random.nextInt(segmentCount);
            pathBuilder.append(pathSegments.get(randomIndex1));

            pathBuilder.append('/');
            pathBuilder.append(Utils.genRandomLowerString(1, 6));
        } else {
            // 随机生成两段路径
            pathBuilder.append(Utils.genRandomLowerString(3, 7));
            pathBuilder.append('/');
            pathBuilder.append(Utils.genRandomLowerString(1, 8));
        }

        pathBuilder.append("/");
        // The uid always ends the path, e.g. /a/b with uid 0 becomes "/a/<random>/0" or
        // "/b/<random>/0".
        pathBuilder.append(uid);

        return pathBuilder.toString();
    }
}
