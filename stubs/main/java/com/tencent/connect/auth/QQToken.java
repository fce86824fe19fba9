// Stand-in for the QQ SDK (a sign-in service, not served); see README.
package com.tencent.connect.auth;

/**
 * Stand-in for the QQ SDK's session token: only passed from Tencent.getQQToken() to UserInfo.
 */
public class QQToken {
}
