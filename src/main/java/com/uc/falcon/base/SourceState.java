/*
 * Four states declared in the order UnInit, Init, Active, Error; their ordinals follow that order.
 */
package com.uc.falcon.base;

public enum SourceState {
    UnInit,
    Init,
    Active,
    Error
}
