/*
 * Lists the three supported environments, each with a lowercase name used as a lookup key in
 * configuration. get maps a name back to its constant and throws an Error for any unknown name,
 * including null. getSupportedEnv collects every name into a set and throws if two constants share
 * one.
 */
package com.quavatro.ingkee.ikenv.environment;

import java.util.HashSet;
import java.util.Set;

public enum IKEnvironment {

    Production("production"),

    QA("qa"),

    Beta("beta");

    private final String mName;

    IKEnvironment(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return getName();
    }

    public static IKEnvironment get(String name) {
        for (IKEnvironment env : IKEnvironment.values()) {
            // The match is case-sensitive, so "QA" does not match the qa constant.
            if (env.mName.equals(name)) {
                return env;
            }
        }

        // 不支持其他类型的环境配置
        throw new Error("暂未支持该类型的环境: " + name);
    }

    public static Set<String> getSupportedEnv() {
        Set<String> envSet = new HashSet<>();
        for (IKEnvironment ikEnvironment : IKEnvironment.values()) {
            String name = ikEnvironment.mName;

            if (envSet.contains(name)) {
                throw new RuntimeException("发现重复的环境名称: " + name);
            } else {
                envSet.add(name);
            }
        }
        return envSet;
    }

}
