// Stand-in for the QQ SDK (a sign-in service, not served); see README.
package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's error type; the stand-in never reports an error.
 */
public class UiError {
}
