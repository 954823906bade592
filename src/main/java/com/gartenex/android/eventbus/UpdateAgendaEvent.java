package com.gartenex.android.eventbus;

/**
 * 通知日程列表重新加载
 */
public class UpdateAgendaEvent {
}
