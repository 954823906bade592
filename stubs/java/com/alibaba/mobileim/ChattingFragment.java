// Stand-in for the Alibaba IM SDK (not served by any registry): the chat page YWIMKit.getChattingFragment
// returns, built in code. A title, the messages as a list (a custom message shows the view the bound
// IMChattingPageOperateion makes for it), a reply bar with a text box and a send button, and one button per
// ReplyBarItem of the bound advice. Tests find the views through the getters or the TAG_* view tags.
package com.alibaba.mobileim;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;

import java.util.List;

public class ChattingFragment extends Fragment implements Pointcut {

	public static final String TAG_TITLE = "yw_chatting_title";
	public static final String TAG_MESSAGE_LIST = "yw_chatting_message_list";
	public static final String TAG_VOICE = "yw_chatting_voice";
	public static final String TAG_INPUT = "yw_chatting_input";
	public static final String TAG_SEND = "yw_chatting_send";
	public static final String TAG_REPLY_BAR_ITEMS = "yw_chatting_reply_bar_items";

	private static final String ARG_USER_ID = "userId";
	private static final String ARG_TARGET_ID = "targetId";

	private YWConversation conversation;
	private IMChattingPageOperateion operation;
	private IMChattingPageUI pageUI;

	private TextView titleView;
	private LinearLayout messageList;
	private Button voiceButton;
	private EditText inputView;
	private Button sendButton;
	private LinearLayout replyBarItems;

	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				showMessages();
			} else {
				new Handler(Looper.getMainLooper()).post(this);
			}
		}
	};

	static ChattingFragment newInstance(String userId, String targetId) {
		ChattingFragment fragment = new ChattingFragment();
		Bundle args = new Bundle();
		args.putString(ARG_USER_ID, userId);
		args.putString(ARG_TARGET_ID, targetId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YWIMKit kit = YWAPI.findIMKit(getArguments().getString(ARG_USER_ID));
		conversation = kit.getConversationService().getOrCreateP2PConversation(getArguments().getString(ARG_TARGET_ID));
		Object advice = AdviceBinder.createAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, this);
		if (advice instanceof IMChattingPageOperateion) {
			operation = (IMChattingPageOperateion) advice;
		}
		advice = AdviceBinder.createAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, this);
		if (advice instanceof IMChattingPageUI) {
			pageUI = (IMChattingPageUI) advice;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		titleView = new TextView(context);
		titleView.setTag(TAG_TITLE);
		titleView.setText(conversation.getTargetId());
		if (pageUI != null && pageUI.needHideTitleView(this, conversation)) {
			titleView.setVisibility(View.GONE);
		}
		root.addView(titleView);

		ScrollView scrollView = new ScrollView(context);
		messageList = new LinearLayout(context);
		messageList.setOrientation(LinearLayout.VERTICAL);
		messageList.setTag(TAG_MESSAGE_LIST);
		scrollView.addView(messageList);
		root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout replyBar = new LinearLayout(context);
		replyBar.setOrientation(LinearLayout.HORIZONTAL);
		// The stand-in does not record voice itself; the button is only shown or hidden.
		voiceButton = new Button(context);
		voiceButton.setTag(TAG_VOICE);
		voiceButton.setText("按住说话");
		voiceButton.setEnabled(false);
		if (pageUI != null && pageUI.needHideVoiceView()) {
			voiceButton.setVisibility(View.GONE);
		}
		replyBar.addView(voiceButton);
		inputView = new EditText(context);
		inputView.setTag(TAG_INPUT);
		replyBar.addView(inputView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		sendButton = new Button(context);
		sendButton.setTag(TAG_SEND);
		sendButton.setText("发送");
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		replyBar.addView(sendButton);
		root.addView(replyBar);

		replyBarItems = new LinearLayout(context);
		replyBarItems.setOrientation(LinearLayout.HORIZONTAL);
		replyBarItems.setTag(TAG_REPLY_BAR_ITEMS);
		if (operation != null) {
			List<ReplyBarItem> items = operation.getReplybarItems(this, conversation);
			if (items != null) {
				for (final ReplyBarItem item : items) {
					Button itemButton = new Button(context);
					itemButton.setText(item.getItemLabel());
					if (item.getItemImageRes() != 0) {
						itemButton.setCompoundDrawablesWithIntrinsicBounds(0, item.getItemImageRes(), 0, 0);
					}
					itemButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							operation.onReplyBarItemClick(ChattingFragment.this, item, conversation);
						}
					});
					replyBarItems.addView(itemButton);
				}
			}
		}
		root.addView(replyBarItems);

		conversation.addChangeListener(refresh);
		showMessages();
		return root;
	}

	@Override
	public void onDestroyView() {
		conversation.removeChangeListener(refresh);
		super.onDestroyView();
	}

	private void sendText() {
		String text = inputView.getText().toString();
		if (text.length() == 0) {
			return;
		}
		inputView.setText("");
		conversation.getMessageSender().sendMessage(YWMessageChannel.createTextMessage(text), 120, null);
	}

	private void showMessages() {
		if (messageList == null || getActivity() == null) {
			return;
		}
		messageList.removeAllViews();
		for (final YWMessage message : conversation.getMessages()) {
			View messageView = null;
			if (operation != null && message.isCustomMessage()) {
				messageView = operation.getCustomMessageView(this, message);
			}
			if (messageView == null) {
				TextView textView = new TextView(getActivity());
				textView.setText(message.getMessageBody().getSummary());
				messageView = textView;
			}
			messageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (operation != null) {
						operation.onMessageClick(ChattingFragment.this, message);
					}
				}
			});
			messageList.addView(messageView);
		}
	}

	public YWConversation getConversation() {
		return conversation;
	}

	public TextView getTitleView() {
		return titleView;
	}

	/** One child per message, oldest first. */
	public LinearLayout getMessageListView() {
		return messageList;
	}

	public Button getVoiceButton() {
		return voiceButton;
	}

	public EditText getInputView() {
		return inputView;
	}

	public Button getSendButton() {
		return sendButton;
	}

	/** One button per ReplyBarItem, in the advice's order. */
	public LinearLayout getReplyBarItemsView() {
		return replyBarItems;
	}
}
