/*
 * Debug menu that lists labelled groups of test entries in a RecyclerView, each entry opening a
 * test fragment, an activity, a dialog or a direct action. MenuAdapter keeps the rows as MenuEntry
 * objects whose type picks between a label layout and a clickable item layout. ItemViewHolder
 * writes a row's text and listener into its TextView. onViewCreated builds the adapter through
 * buildMenu and scrolls to the position stored in the preferences file test. onDestroyView writes
 * the first visible position back, so reopening returns near the same spot.
 */
package com.calbenor.android.test.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.manager.share.ShareLauncher;
import com.calbenor.android.pay.PayTestFragment;
import com.calbenor.android.test.activity.EggActivity;
import com.calbenor.android.test.debug.LoginTestHelper;
import com.calbenor.android.test.debug.OnlineConfigTest;
import com.calbenor.android.test.debug.ThirdPartyLoginTest;
import com.calbenor.android.test.network.NetworkTest;
import com.calbenor.android.ui.activity.NoticeActivity;
import com.calbenor.android.ui.activity.ProfileEditActivity;
import com.calbenor.android.ui.contact.ContactActivity;
import com.calbenor.android.ui.messenger.detail.MessengerActivity;
import com.calbenor.android.ui.ugc.topicset.bean.TopicSetInfo;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailActivity;
import com.calbenor.android.ui.widgets.edit.EmojiInputView;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.widget.dialog.CommonDialog;
import com.calbenor.base.widget.dialog.UpdateDialog;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuFragment extends Fragment {

	/**
	 * One menu row: type 0 is a section label with a null listener and type 1 is a clickable item.
	 * The adapter returns type as the view type.
	 */
	static class MenuEntry {
		int type;
		String text;
		View.OnClickListener onClickListener;

		@ConstructorProperties({"onClickListener", "type", "text"})
		public MenuEntry(View.OnClickListener onClickListener, int type, String text) {
			this.onClickListener = onClickListener;
			this.type = type;
			this.text = text;
		}
	}

	/**
	 * Holds the menu rows in one list that serves the count, the view type and binding, all by
	 * position.
	 */
	class MenuAdapter extends RecyclerView.Adapter<ItemViewHolder> {
		List<MenuEntry> items = new ArrayList<>();

		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			ItemViewHolder holder;
			// Type 0 inflates the label layout; every other value falls through to the content
			// layout.
			switch (viewType) {
				case 0:
					holder = new ItemViewHolder(LayoutInflater.from(getActivity())
							.inflate(R.layout.list_item_test_label, parent, false));
					break;
				default:
					holder = new ItemViewHolder(LayoutInflater.from(getActivity())
							.inflate(R.layout.list_item_test_content, parent, false));
					break;
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(ItemViewHolder holder, int position) {
			// Positions index items directly. The list is filled once in buildMenu before the
			// adapter is set, so it does not change while shown.
			holder.bind(items.get(position));
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public int getItemViewType(int position) {
			return items.get(position).type;
		}

		/**
		 * Both add methods append and return the adapter, so the order of the chained calls in
		 * buildMenu is the order on screen.
		 */
		MenuAdapter addItem(String title, View.OnClickListener onClickListener) {
			items.add(new MenuEntry(onClickListener, 1, title));
			return this;
		}

		MenuAdapter addLabel(String label) {
			items.add(new MenuEntry(null, 0, label));
			return this;
		}
	}

	class ItemViewHolder extends RecyclerView.ViewHolder {

		TextView textView;

		ItemViewHolder(View itemView) {
			super(itemView);
			// The cast requires the root view of both item layouts to be a TextView.
			textView = (TextView) itemView;
		}

		public void bind(MenuEntry item) {
			textView.setText(item.text);
			// Holders are recycled, so the listener is set on every bind; for label rows it is
			// replaced with null.
			textView.setOnClickListener(item.onClickListener);
		}
	}

	RecyclerView recyclerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates the layout; the list is wired up in onViewCreated once the view exists.
		return inflater.inflate(R.layout.fragment_test_v2, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// assert is only checked when assertions are enabled; otherwise a null activity surfaces
		// at the getSharedPreferences call below.
		assert(getActivity() != null);
		recyclerView = view.findViewById(R.id.list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(buildMenu(new MenuAdapter()));
		// Reads the position that onDestroyView saved under the same file and key; the default 0
		// on first open scrolls to the top.
		int lastPosition = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE).getInt("last_scroll", 0);
		recyclerView.getLayoutManager().scrollToPosition(lastPosition);
	}

	/**
	 * Special Attention and Entry share the tag entry, while TestUpload and UPLOAD open the same
	 * fragment class under different tags. Many rows open a fragment through loadFragment or an
	 * activity through startActivitySafe; others call navigation, dialog, login, settings or share
	 * helpers directly.
	 */
	private RecyclerView.Adapter buildMenu(MenuAdapter menu) {
		return menu
				.addItem("Egg", v -> EggActivity.startEggMode(getActivity()))
				.addItem("Dev Mode", v -> EggActivity.startDevMode(getActivity()))
				.addItem("Special Attention", v -> loadFragment("entry", TestSpecialAttentionFragment.class))
				.addItem("Entry", v -> loadFragment("entry", TestEntryFragment.class))
				.addItem("PayTest", v -> loadFragment("PayTest", PayTestFragment.class))

				.addLabel("Feed")
				.addItem("TestImage", v -> loadFragment("TestImage", ImageTestFragment.class))
				.addItem("TestUpload", v -> loadFragment("TestUpload", UploadTestFragment.class))
				.addItem("PageData", v -> loadFragment("page", HomepageFeedFragment.class))
				.addItem("PancakeData", v -> loadFragment("pancake", UgcFeedFragment.class))
				.addItem("ScrollSpeed", v -> loadFragment("ScrollSpeed", ScrollSpeedTestFragment.class))
				.addItem("resetRequestCount", v -> AppSettings.setHomeRequestCount(1L))

				.addLabel("LZB")
				.addItem("PROFILE_EDIT", v -> startActivitySafe(ProfileEditActivity.class))
				.addItem("活动排行", v -> NavigationUtils.openTopicLeaderBoard(getActivity()))
				.addItem("USER_INFO", v -> NavigationUtils.openUserInfoById(getActivity(), "13164234", ""))
				.addItem("HAST_TAG", v -> NavigationUtils.openTopicDetail(getActivity(), "I0NoaW5VcENoYWxsZW5nZQ==",  "",  ""))
				.addItem("MUSIC_TOPIC", v -> openTopicSet())
				.addItem("MAGE_DIALOG", v -> showReportDialog())
				.addItem("UPDATE_DIALOG", v -> showAlertDemo())
				.addItem("FOLLOW_SOURCE", v -> {NavigationUtils.openVideoDetailWithComment(getActivity(), "b00000000bxzjl", "", 0, "PUSH", false);})

				.addLabel("HTTP")
				.addItem("CHECK_HTTP", v -> loadFragment("MGHttp", MGHttpTestFragment.class))
				.addItem("PUSH_TEST", v -> loadFragment("PushTest", PushTestFragment.class))
                .addItem("CHECK_OK_HTTP", v -> NetworkTest.runProbeTest())
                .addItem("SOCK_TEST", v -> loadFragment("SockTest", SocketTestFragment.class))
                .addItem("AES_TEST", v -> loadFragment("AesTest", AesFragment.class))

				.addLabel("RECORD")
				.addItem("UPLOAD", v -> loadFragment("upload", UploadTestFragment.class))

				.addLabel("ORK")
				.addItem("DETAIL", v -> startActivitySafe(VideoDetailActivity.class))
				.addItem("PLAY_TEST", v -> {
					// Built through a factory that takes the host activity's intent, which
					// loadFragment cannot pass.
					ViewUtils.showFragment(getActivity(), "VideoTest", VideoTestFragment.newInstance(getActivity().getIntent()));
				})
				.addItem("EDIT_DIALOG", v -> showEmojiInput())
				.addItem("MESSENGER", v -> startActivitySafe(MessengerActivity.class))
				.addItem("Contact", v -> startActivitySafe(ContactActivity.class))
				.addItem("ALBUM", v -> playMediaDemo())
				.addItem("ChargeDiamond", v -> NavigationUtils.openRewardChart(getActivity(), "3"))

				.addLabel("THIRD PLATFORM API")
				.addItem("FACEBOOK_PUBLISH", v -> ThirdPartyLoginTest.loginFacebook())
				.addItem("GOOGLE_SIGN_IN", v -> ThirdPartyLoginTest.loginGoogle())
				.addItem("TWITTER_PUBLISH", v -> ThirdPartyLoginTest.shareToTwitter())
				.addItem("INS_LOGIN", v -> ThirdPartyLoginTest.loginInstagram())
				.addItem("LINE_LOGIN", v -> ThirdPartyLoginTest.loginLine())

				.addLabel("OTHER")
				.addItem("TEST_LOGIN", v -> LoginTestHelper.testLogin(getActivity()))
				.addItem("NOTICE", v -> startActivitySafe(NoticeActivity.class))
				.addItem("OnlineConfig", v -> OnlineConfigTest.showOnlineConfigTest(v.getContext()))
				.addItem("BADGE", v -> loadFragment("Badge Test", BadgeFragment.class))
				.addItem("SHARE", v -> ShareLauncher.shareWeb(getActivity(), "http://baidu.com", "hello world"));

	}
	private void playMediaDemo() {
		// The JSON mixes quoted and unquoted keys, which Gson.fromJson accepts because it parses
		// leniently.
		String str = "{userDetail:{uid:2000000058,username:\"Guest2000000058\",icon:\"http://img2.woyaogexing.com/2018/03/28/18c58c9635ea3a81!400x400_big.jpg?x-oss-process=image/resize,m_fixed,h_80,w_80\",mageId:5,followed:false},musicDetail:{\"duration\":33,\"singer\":\"\",\"recommend\":0,\"id\":1647,\"filesize\":522146,\"isdelete\":0,\"title\":\"Don't Call It Puppy Love\",\"poster\":\"http://music.videoapp.example/img/00/01/b000000000004q.jpg\",\"url\":\"http://music.videoapp.example/music/00/01/b000000000004q.mp3\",\"md5\":\"2f7bada6e7f16ec82259b0a0f73541de\"},pictureDetail:{id:\"b10000000000pn\",title:\"\",vvCount:0,commentCount:0,likeCount:0,shareCount:0,createTime:\"2018-07-16 14:40:42\",publishedTime:\"2018-07-16 14:40:42\",imageCover:{url:\"http://img.videoapp.example/img/00/pn/b10000000000pn.jpg\",width:720,height:1280,averageHue:\"\",oriAverageHue:\"\"},shareUrl:\"http://videoapp.example/hashtag_video_detail?sharetype=1&call=share&id=b10000000000pn\",width:0,height:0,hashtags:[],privateStatus:\"anybody\",auditStatus:\"censoring\",encodeStatus:\"encoding\",videoSize:\"0.61M\",sourceType:3,allowDuet:true,duetVid:\"\",isDueted:false,duration:1979,videoType:1,albumList:[{imageNo:1,width:400,height:300,title:\"title\",imageFilesize:16000,imageUrl:\"http://music.videoapp.example/img/00/01/b00000000000b5.jpg\"},{imageNo:2,width:400,height:300,title:\"title2\",imageFilesize:16000,imageUrl:\"http://music.videoapp.example/img/00/01/b000000000008m.jpg\"}],like:false}}";
		Entity entity = new Gson().fromJson(str, Entity.class);
		MGMediaInfo info = new MGMediaInfo(entity);
		// The parsed Entity is wrapped in MGMediaInfo and handed to the video detail screen with
		// null as the last argument.
		NavigationUtils.openVideoDetailByMedia(getActivity(), info, null);
	}

	private void showEmojiInput() {
		// Returns early when detached. The view is added to android.R.id.content, the root of the
		// activity's content area.
		if (getActivity() == null) {
			return;
		}
		EmojiInputView inputView = new EmojiInputView(getActivity());
		inputView.show((ViewGroup) getActivity().findViewById(android.R.id.content), null);
	}

	/**
	 * Any exception while launching is caught and passed to printStackTrace, so a missing or failing
	 * activity does not crash the menu.
	 */
	private void startActivitySafe(Class<? extends Activity> targetActivity) {
		try {
			startActivity(new Intent(getActivity(), targetActivity));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The fragment is created by reflection, so each target class needs an accessible no-argument
	 * constructor. If construction fails, the exception goes to printStackTrace and nothing is shown.
	 */
	public void loadFragment(String tag, Class<? extends Fragment> targetFragment) {
		try {
			ViewUtils.showFragment(getActivity(), tag, targetFragment.newInstance());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		}
	}

	private void openTopicSet() {
		NavigationUtils.openTopicSet(getActivity(), new TopicSetInfo("b00000000c0xvr", 5), null, true);
	}

	private void openPlayStore() {
		String packageName = AppSettings.getPackageName();
		try {
			// Opens the store listing for the app's own package name. If no installed app handles
			// the VIEW intent, the ActivityNotFoundException is dropped and nothing happens.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
		}
	}

	private void showAlertDemo() {
		// The left button finishes the host activity if it is still attached, and the right button
		// goes to openPlayStore. The content is fixed multi-line text.
		UpdateDialog
				.create(getActivity())
				.setClickListener(new UpdateDialog.ClickListener() {
					@Override
					public void onLeftClick() {
						if (getActivity() != null) {
							getActivity().finish();
						}
					}

					@Override
					public void onRightClick() {
						openPlayStore();
					}
				})
				.setContent("aa\n233\n23\n23493928493\n23adlsafjldasjfldajslfjldasjfljl\n1232132132132132234324324234324\ndsfkadlsfjljsfljaslj\n23ldsfjladjlfjadsljfla\n23dlsjfldajslfjasdl\n\n23")
				.show();
	}

	private void showReportDialog() {
		// Both lists hold two entries, and the item listener shows a toast with the clicked
		// position index.
		List<Integer> imageIds = Arrays.asList(R.drawable.report_radio_button_selector, R.drawable.report_radio_button_selector);
		List<Integer> textIds = Arrays.asList(R.string.g_ok, R.string.video_detail_dute_switch_off_suc);
		CommonDialog.create(getActivity())
				.setHideContent(true)
				.setTitleRes(R.string.app_name)
				.setItemListener(pos -> Toast.makeText(getActivity(), "" + pos, Toast.LENGTH_SHORT).show())
				.setIconIds(imageIds)
				.setTextIds(textIds)
				.setUseRadioGroup(true)
				.setSingleButton(true)
				.setSingleRightTextRes(R.string.g_cancel)
				.setSingleRightColor(R.color.C7)
				.show();
	}

	/**
	 * Saves the position reported by the layout manager under the key that onViewCreated reads
	 * back. Nothing is saved when getActivity() returns null. apply() writes without blocking.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (getActivity() != null) {
			SharedPreferences.Editor editor = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE).edit();
			// The cast holds because onViewCreated installed a LinearLayoutManager. recyclerView
			// is also assigned there, so this relies on onViewCreated having run.
			editor.putInt("last_scroll", ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
			editor.apply();
		}
	}
}
