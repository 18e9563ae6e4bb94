/*
 * Combines the call-queue contract with OkHttp's Call.Factory into one base type for policies.
 */
package com.calbenor.base.net.policy;

import okhttp3.Call;

abstract class PolicyBase implements CallQueue, Call.Factory {
}
