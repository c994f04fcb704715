/*
 * Holds one public String field, token, which stays null until assigned.
 */
package com.obronix.common.user.email;

public class EmailTokenRespondModel {

    // 结果
    public String token;
}
