/*
 * Shows achievement groups, each row being a title followed by up to two reward covers taken from
 * that group's entry list. Row order follows the key order of the map passed in, captured once
 * into keys at construction. Unlock state comes from boolean preferences named
 * BaseTask.UNLOCK_KEY_PREFIX plus a group id or an entry's desc. Locked titles and rewards open a
 * TaskAcquireDialog whose positive button starts AchievementActivity with the extra data set to
 * true. Unlocked rewards open either an ItemActionDialog or PaintActivity.
 */
package app.adapter.list;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.paint.App;
import com.example.paint.activity.AchievementActivity;
import com.example.paint.activity.PaintActivity;
import com.example.paint.bean.Entry;
import com.example.paint.bean.Group;
import com.example.paint.R;

import app.dialog.ItemActionDialog;
import app.dialog.ResultCallback;
import app.dialog.TaskAcquireDialog;
import app.task.BaseTask;
import app.util.PrefUtil;
import app.util.RoundedCorners;

import java.util.List;
import java.util.Map;

/**
 * description:成就适配器
 */
public class RewardGroupAdapter extends BaseListAdapter<Entry> {
	/**
	 * Maps each group to its entries; getItemCount uses the map's size, and binding looks up
	 * entries by the key at each position.
	 */
	public Map<Group, List<Entry>> groups = null;
	/**
	 * Keys in the map's iteration order; position i binds keys[i].
	 */
	public Object[] keys = null;

	public RewardGroupAdapter(Map<Group, List<Entry>> groups) {
		// Passes null because rows come from groups, not from the base item list.
		super(null);
		this.groups = groups;
		if (groups != null) {
			this.keys = groups.keySet().toArray();
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_all_title_item, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		((GroupViewHolder) holder).bind((Group) keys[position], groups.get(keys[position]), position);
	}

	@Override
	public int getItemCount() {
		return groups == null ? 0 : groups.size();
	}

	public class GroupViewHolder extends RecyclerView.ViewHolder {
		public TitleViewHolder titleHolder;
		public RewardViewHolder reward1Holder;
		public RewardViewHolder reward2Holder;

		public GroupViewHolder(@NonNull View itemView) {
			super(itemView);
			titleHolder = new TitleViewHolder(itemView.findViewById(R.id.layoutTitle));
			reward1Holder = new RewardViewHolder(itemView.findViewById(R.id.reward1));
			reward2Holder = new RewardViewHolder(itemView.findViewById(R.id.reward2));
		}

		/**
		 * A null entry list, or one with fewer than two items, throws inside the matching try, and
		 * that reward slot is made invisible instead of bound; a slot that binds is shown again.
		 */
		public void bind(Group group, List<Entry> entries, int pos) {
			titleHolder.bind(group);
			try {
				reward1Holder.bind(entries.get(0));
			} catch (Exception e) {
				reward1Holder.itemView.setVisibility(View.INVISIBLE);
			}
			try {
				reward2Holder.bind(entries.get(1));
			} catch (Exception e) {
				reward2Holder.itemView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public class TitleViewHolder extends RecyclerView.ViewHolder {
		public TextView titleView;
		public TextView actionView;

		public TitleViewHolder(@NonNull View itemView) {
			super(itemView);
			// The title id is taken from a different R class than the action id.
			titleView = itemView.findViewById(com.norvomex.regionpixelsource.R.id.title);
			actionView = itemView.findViewById(com.example.paint.R.id.action);
		}

		public void bind(final Group group) {
			titleView.setText(group.name);
			// Unlocked groups hide the action. Otherwise the action shows the tasking text and
			// opens the unlock dialog.
			if (isUnlocked(group.id)) {
				actionView.setVisibility(View.GONE);
			} else {
				actionView.setVisibility(View.VISIBLE);
				actionView.setText(R.string.tasking);
				actionView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TaskAcquireDialog dialog = new TaskAcquireDialog(v.getContext());
						dialog.setSubtitle(group.bgColor);
						dialog.setTitleText(group.name);
						dialog.setCallback(new ResultCallback<Boolean>() {
							@Override
							public void onPositive(Boolean aBoolean) {
								Intent intent = new Intent(TitleViewHolder.this.itemView.getContext(), AchievementActivity.class);
								intent.putExtra("data",true);
								TitleViewHolder.this.itemView.getContext().startActivity(intent);
							}

							@Override
							public void onNegative(Boolean aBoolean) {
							}
						});
						dialog.show();
					}
				});
			}
		}
	}

	public class RewardViewHolder extends RecyclerView.ViewHolder {
		public ImageView locker;
		public ImageView cover;

		public RewardViewHolder(@NonNull View itemView) {
			super(itemView);
			cover = itemView.findViewById(R.id.cover);
			locker = itemView.findViewById(R.id.locker);
		}

		public void bind(final Entry entry) {
			// Made visible first, which undoes the INVISIBLE that GroupViewHolder.bind sets on a
			// slot that had no entry.
			this.itemView.setVisibility(View.VISIBLE);
			// Locked entries have their cover cleared and the row's tap removed, and show the
			// locker, which opens the same task dialog as the group title.
			if (isUnlocked(entry.desc)) {
				// Loads pictureUrl, or line when pictureUrl is null. It shows the load drawable,
				// center-cropped, as a thumbnail and rounds all corners by 6.
				com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(cover).load(entry.pictureUrl == null ? entry.line : entry.pictureUrl);
				request.thumbnail((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(cover).load(Integer.valueOf(R.drawable.load)).centerCrop());
				((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) request
						.transform(new RoundedCorners(cover.getContext(), 6, RoundedCorners.CornerType.ALL)))
						.skipMemoryCache(false))
						.into(cover);
				locker.setVisibility(View.GONE);
				this.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Status 2 opens the item action dialog; any other status opens the entry
						// in PaintActivity with true passed.
						if (entry.status == 2) {
							ItemActionDialog dialog = new ItemActionDialog(itemView.getContext());
							dialog.setEntry(entry);
							dialog.show();
						} else {
							PaintActivity.start(v.getContext(), entry, true);
						}
					}
				});
			} else {
				// Cancels any pending load into this recycled view, so an unlocked cover does not
				// appear on a locked row.
				com.bumptech.glide.Glide.with(cover).clear(cover);
				this.itemView.setOnClickListener(null);
				locker.setVisibility(View.VISIBLE);
				locker.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TaskAcquireDialog dialog = new TaskAcquireDialog(v.getContext());
						// month and year are used as string resource ids for the subtitle and the
						// title.
						dialog.setSubtitle(v.getContext().getResources().getString(entry.month));
						dialog.setTitleText(v.getContext().getResources().getString(entry.year));
						dialog.setCallback(new ResultCallback<Boolean>() {
							@Override
							public void onPositive(Boolean aBoolean) {
								Intent intent = new Intent(RewardViewHolder.this.itemView.getContext(), AchievementActivity.class);
								intent.putExtra("data",true);
								RewardViewHolder.this.itemView.getContext().startActivity(intent);
							}

							@Override
							public void onNegative(Boolean aBoolean) {
							}
						});
						dialog.show();
					}
				});
			}
		}
	}

	/**
	 * A missing key reads as locked. The argument is a group id or an entry's desc, appended to
	 * the prefix.
	 */
	public final boolean isUnlocked(String category) {
		return PrefUtil.getBoolean(App.getInstance(), BaseTask.UNLOCK_KEY_PREFIX + category, false);
	}
}
