// Stand-in for the Alibaba IM SDK (not served by any registry): the conversation list YWIMKit
// getConversationListFragment returns, built in code. A title (hidden when the bound
// CustomConversationTitleBarAdvice says so) and one TextView per conversation; tapping one calls the bound
// IMConversationListOperation.onItemClick. The list is rebuilt in onResume.
package com.alibaba.mobileim;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationTitleBarAdvice;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;

public class ConversationListFragment extends Fragment implements Pointcut {

	public static final String TAG_TITLE = "yw_conversation_title";
	public static final String TAG_CONVERSATION_LIST = "yw_conversation_list";

	private static final String ARG_USER_ID = "userId";

	private IYWConversationService conversationService;
	private CustomConversationTitleBarAdvice titleAdvice;
	private IMConversationListOperation operation;

	private TextView titleView;
	private LinearLayout conversationList;

	static ConversationListFragment newInstance(String userId) {
		ConversationListFragment fragment = new ConversationListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_USER_ID, userId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		conversationService = YWAPI.findIMKit(getArguments().getString(ARG_USER_ID)).getConversationService();
		Object advice = AdviceBinder.createAdvice(PointCutEnum.CONVERSATION_FRAGMENT_POINTCUT, this);
		if (advice instanceof CustomConversationTitleBarAdvice) {
			titleAdvice = (CustomConversationTitleBarAdvice) advice;
		}
		advice = AdviceBinder.createAdvice(PointCutEnum.CONVERSATION_FRAGMENT_OPERATION_POINTCUT, this);
		if (advice instanceof IMConversationListOperation) {
			operation = (IMConversationListOperation) advice;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		titleView = new TextView(context);
		titleView.setTag(TAG_TITLE);
		titleView.setText("消息");
		if (titleAdvice != null && titleAdvice.needHideTitleView(this)) {
			titleView.setVisibility(View.GONE);
		}
		root.addView(titleView);

		ScrollView scrollView = new ScrollView(context);
		conversationList = new LinearLayout(context);
		conversationList.setOrientation(LinearLayout.VERTICAL);
		conversationList.setTag(TAG_CONVERSATION_LIST);
		scrollView.addView(conversationList);
		root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		showConversations();
	}

	private void showConversations() {
		conversationList.removeAllViews();
		for (final YWConversation conversation : conversationService.getConversationList()) {
			TextView itemView = new TextView(getActivity());
			String latest = conversation.getLatestContent();
			itemView.setText(conversation.getTargetId() + (latest == null ? "" : "\n" + latest));
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (operation != null) {
						operation.onItemClick(ConversationListFragment.this, conversation);
					}
				}
			});
			conversationList.addView(itemView);
		}
	}

	public TextView getTitleView() {
		return titleView;
	}

	/** One child per conversation, in the service's order; performClick() on a child is an item click. */
	public LinearLayout getConversationListView() {
		return conversationList;
	}
}
