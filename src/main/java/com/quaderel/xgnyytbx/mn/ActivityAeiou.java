/*
 * Screen that loads a word list through ApiClient and shows each word's heading in a list view.
 * The result arrives as a message on wordHandler, which builds a WordListAdapter, or shows a toast
 * when nothing usable came back. playAudio plays a path on one shared MediaPlayer and swaps the
 * given image between icon_play and role_hf0. onDestroy releases that player.
 */
package com.quaderel.xgnyytbx.mn;

import common.app.core.adapter.BaseListAdapter;
import com.quaderel.xgnyytbx.ety.Word;
import common.app.core.util.ToastUtil;
import com.gyf.immersionbar.ImmersionBar;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.vw.ListViewForScrollView;

import java.io.IOException;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.aeiou_activity)
public class ActivityAeiou extends BaseActivity{
	@ViewInject(R.id.listview)
	private ListViewForScrollView listview;
	@ViewInject(R.id.title_tv)
	private TextView title_tv;
	@ViewInject(R.id.continue_bt)
	private Button continue_bt;
	private MediaPlayer mediaPlayer;

	/**
	 * The first call creates the MediaPlayer; later calls reset the same instance first, since
	 * setDataSource needs the idle state that reset returns it to.
	 */
	private void playAudio(String p_path, final ImageView record_ib0) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(p_path);

				// prepareAsync returns immediately, so start and the switch to icon_play wait for
				// the onPrepared callback.
				mediaPlayer.prepareAsync();

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						mediaPlayer.start();
						record_ib0.setImageResource(R.mipmap.icon_play);
					}
				});
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						record_ib0.setImageResource(R.mipmap.role_hf0);
					}
				});
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
						// Returning false leaves the error unhandled, so MediaPlayer then calls
						// the completion listener, which restores role_hf0.
						return false;
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(p_path);

				mediaPlayer.prepareAsync();

				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						mediaPlayer.start();
						record_ib0.setImageResource(R.mipmap.icon_play);
					}
				});
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						record_ib0.setImageResource(R.mipmap.role_hf0);
					}
				});
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
						return false;
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	

	private WordListAdapter listViewAdapter;
	/**
	 * A Handler built without a Looper binds to the creating thread; the field is set while the
	 * activity is constructed, so handleMessage runs on the UI thread and may set the adapter.
	 */
	public Handler wordHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what == 4 carries the List<Word> in obj; a null message, any other code, or a
			// null or empty list all end in the same toast.
			if (msg != null && msg.what == 4) {
				@SuppressWarnings("unchecked")
				List<Word> words = (List<Word>) msg.obj;
				if (words != null && words.size() > 0) {
					// A new adapter is built for each successful message, replacing any previous
					// list.
					listViewAdapter = new WordListAdapter(ActivityAeiou.this, words);
					listview.setAdapter(listViewAdapter);
				} else {
					ToastUtil.showToast("未获取到内容！");
				}
			} else {
				ToastUtil.showToast("未获取到内容！");
			}
		}
	};

	public class WordViewHolder {
		public TextView wordText;

		public WordViewHolder(TextView wordText, LinearLayout ll) {
			this.wordText = wordText;
		}
	}

	public class WordListAdapter extends BaseListAdapter {

		public WordListAdapter(Context context, List<Word> list) {
			super(context, list);
		}

		/**
		 * The row position doubles as the item id.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			WordViewHolder holder;
			// Standard row recycling: inflate and tag a holder only for a new row; otherwise reuse
			// the holder stored in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.video_play_item, null);
				TextView wordText = (TextView) convertView.findViewById(R.id.tv);
				LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll);
				holder = new WordViewHolder(wordText, ll);
				convertView.setTag(holder);
			} else {
				holder = (WordViewHolder) convertView.getTag();
			}
			// Items are cast to Word, so the list passed to the constructor must hold Word
			// objects.
			Word word = (Word) list.get(position);
			holder.wordText.setText(word.getHeading());
			return convertView;
		}
	}

	@Override
	public void initImmersionBar() {
		ImmersionBar immersionBar = ImmersionBar.with(this);
		immersionBar.titleBar(R.id.toolbar);
		// statusBarDarkFont(true) asks for dark status bar icons, and init applies the settings.
		immersionBar.statusBarDarkFont(true);
		immersionBar.init();
	}

	@Override
	public void onDestroy() {
		// Releasing the player frees its native resources; nulling it means a later playAudio
		// would build a new one.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		title_tv.setText("元音字母规则");

		// wordHandler is passed to getInstance so the loaded words come back as a what == 4
		// message.
		base.app.core.WordGroupItem.ApiClient.getInstance(wordHandler).loadUnitWords("1", "3148");

	}

	

	@Override
	public void initView() {
		super.initView();
	}

	@Override
	public void setListener() {
		super.setListener();
		continue_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
	}
	
}
