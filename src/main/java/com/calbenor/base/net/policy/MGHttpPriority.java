/*
 * Four priority levels a RequestTag can carry; HttpPolicyClient uses HIGH for untagged requests.
 */
package com.calbenor.base.net.policy;

public enum MGHttpPriority {
    IMMEDIATE,
    HIGH,
    LOW,
    IDLE
}
