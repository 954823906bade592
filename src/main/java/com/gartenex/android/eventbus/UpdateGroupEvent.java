/*
 * Has no fields; posting an instance is itself the signal.
 */
package com.gartenex.android.eventbus;

public class UpdateGroupEvent {
}
