/*
 * Has no fields, so the event's type is its whole message.
 */
package com.gartenex.android.eventbus;

public class UpdateTemplateEvent {
}
