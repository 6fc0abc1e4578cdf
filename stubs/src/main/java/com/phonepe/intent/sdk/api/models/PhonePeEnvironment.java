// Stand-in for the PhonePe intent SDK (not served by a registry).
package com.phonepe.intent.sdk.api.models;

public enum PhonePeEnvironment {
    SANDBOX, RELEASE
}
