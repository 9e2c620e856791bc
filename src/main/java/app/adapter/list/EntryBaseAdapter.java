/*
 * Shared view holders for lists of coloring entries, plus the rules for opening an entry.
 * EntryViewHolder.bind loads the cover through Glide with a placeholder, lets the subclass add its
 * own fields through bindExtra, sets the ad, vip, new and diamond tags, and wires a tap to
 * openEntry. openEntry uses the entry's status and price to choose between starting PaintActivity
 * directly, a diamond unlock, a VIP offer or an action dialog. GroupViewHolder lays out two entry
 * cells under a group title. ColorEntryViewHolder replaces bind with a lighter version that adds
 * deletion.
 */
package app.adapter.list;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.billing.PurchaseManager;
import app.dialog.DeleteDialog;
import app.dialog.DiamondResultDialog;
import app.dialog.ItemActionDialog;
import app.dialog.ResultCallback;
import app.dialog.VipDialog;
import app.observer.GroupNotifier;
import app.storage.ColoringDatabase;
import app.storage.EntryCache;
import app.util.ActionTracker;
import app.util.EntryFileUtil;
import app.util.RoundedCorners;

import com.example.paint.App;
import com.example.paint.activity.PaintActivity;
import com.example.paint.bean.Entry;
import com.example.paint.bean.Group;
import com.norvomex.regionpixelsource.R;

import java.util.ArrayList;
import java.util.List;

public abstract class EntryBaseAdapter<T> extends BaseListAdapter<T> {

    public EntryBaseAdapter(ArrayList<T> entries) {
        super(entries);
    }

    /**
     * Row for one group: a title, an action link and two entry cells. Each cell is a
     * PlainEntryViewHolder built over its own frame inside the row.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView actionView;
        public FrameLayout leftFrame;
        public FrameLayout rightFrame;
        public PlainEntryViewHolder leftHolder;
        public PlainEntryViewHolder rightHolder;

        public GroupViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            actionView = itemView.findViewById(com.example.paint.R.id.action);
            leftFrame = itemView.findViewById(com.example.paint.R.id.entryItem1);
            leftHolder = new PlainEntryViewHolder(leftFrame);
            rightFrame = itemView.findViewById(com.example.paint.R.id.entryItem2);
            rightHolder = new PlainEntryViewHolder(rightFrame);
        }

        /**
         * Only the first two entries of the list are shown, and position is passed to each cell
         * unchanged.
         */
        public void bindGroup(final Group group, List<Entry> entries, int position) {
            titleView.setText(group.name);

            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the action link publishes this group through GroupNotifier for its
                    // listeners to react to.
                    GroupNotifier.getInstance().notifyGroupChanged(group);
                }
            });

            // draw entries
            try {
                // A group with fewer than two entries makes get() throw. The matching cell is then
                // hidden with INVISIBLE, which keeps its space, and the other cell stays in place;
                // a cell that binds is shown again.
                leftHolder.bind(entries.get(0), position);
            } catch (Exception e) {
                leftFrame.setVisibility(View.INVISIBLE);
                e.printStackTrace();
            }

            try {
                rightHolder.bind(entries.get(1), position);
            } catch (Exception e) {
                rightFrame.setVisibility(View.INVISIBLE);
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry cell that also shows the entry's day in the date field, and hides itself when its
     * entry has a null id.
     */
    public class EntryInfoViewHolder extends EntryViewHolder {

        public EntryInfoViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindExtra(Entry item) {
            if (item.id == null) {
                // INVISIBLE keeps the cell's space. bind set the row VISIBLE just before calling
                // bindExtra, so the cell shows again when it is reused for an entry that has an
                // id. The tags and tap handler are still set afterwards on the hidden row.
                itemView.setVisibility(View.INVISIBLE);
                return;
            }

            // The day is shown as a plain number.
            dateText.setText(String.valueOf(item.day));
            dateText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entry cell for the user's own pictures. It overrides bind, so the placeholder, the tags and
     * the visibility reset of the base bind do not apply. It adds a delete button.
     */
    public class ColorEntryViewHolder extends EntryViewHolder {

        public ImageView deleteButton;

        public ColorEntryViewHolder(View itemView) {
            super(itemView);
            deleteButton = itemView.findViewById(com.example.paint.R.id.delete);
        }

        @Override
        public void bind(Entry entry, int position) {
            // load bitmap
            com.bumptech.glide.RequestBuilder request = (com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(coverView)
                    .load((entry.pictureUrl == null) ? entry.line : entry.pictureUrl)
                    .transform(new RoundedCorners(coverView.getContext(), 6.0F, RoundedCorners.CornerType.ALL));
            request.into(coverView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the base bind, this tap calls openEntry without catching exceptions.
                    openEntry(v.getContext(), entry);
                }
            });

            // A new listener is made on each bind and captures this row's entry, so a recycled
            // holder deletes the entry it now shows.
            deleteButton.setOnClickListener(new DeleteClickListener(this, entry));
        }

        @Override
        public void bindExtra(Entry item) {

        }

        /**
         * Shows a DeleteDialog and deletes the entry's files only on the positive answer.
         */
        public class DeleteClickListener implements View.OnClickListener {

            private final Entry entry;

            public DeleteClickListener(ColorEntryViewHolder holder, Entry entry) {
                this.entry = entry;
            }

            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                DeleteDialog dialog = new DeleteDialog(context);
                dialog.setCallback(new DeleteResultCallback());
                dialog.show();
            }

            public class DeleteResultCallback implements ResultCallback<Boolean> {

                @Override
                public void onPositive(Boolean aBoolean) {
                    // Only the entry's files are removed; nothing in this callback changes or
                    // redraws the adapter's list.
                    EntryFileUtil.deleteFiles(entry);
                }

                @Override
                public void onNegative(Boolean aBoolean) {
                }
            }
        }

    }

    /**
     * Entry cell with no fields beyond those bind sets.
     */
    public class PlainEntryViewHolder extends EntryViewHolder {
        public PlainEntryViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindExtra(Entry item) {

        }
    }

    /**
     * Base cell for one entry. It finds the cover, date and tag views once per holder and carries
     * the unlock and open logic shared by every cell type.
     */
    public abstract class EntryViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverView;
        public ImageView videoTag;
        public TextView dateText;
        public ImageView vipTag;
        public TextView diamondTag;
        public ImageView newTag;

        public EntryViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(com.example.paint.R.id.cover);
            videoTag = itemView.findViewById(com.example.paint.R.id.tagVideo);
            dateText = itemView.findViewById(com.example.paint.R.id.date);
            vipTag = itemView.findViewById(com.example.paint.R.id.tagVip);
            diamondTag = itemView.findViewById(com.example.paint.R.id.tagDiamond);
            newTag = itemView.findViewById(com.example.paint.R.id.tagNew);
        }

        /**
         * Cover, tags and tap handling are set here, and the row shown. The cover uses pictureUrl,
         * falling back to entry.line when it is null. bindExtra runs before the tags are set.
         */
        public void bind(final Entry entry, final int position) {
            // Reset here because a reused holder may have been hidden by bindExtra or by
            // GroupViewHolder.
            itemView.setVisibility(View.VISIBLE);
            // load bitmap
            com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(coverView)
                    .load((entry.pictureUrl == null) ? entry.line : entry.pictureUrl);

            // The bundled load drawable, center-cropped, is shown as a thumbnail until the real
            // cover arrives.
            com.bumptech.glide.RequestBuilder placeholder = (com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(coverView)
                    .load(Integer.valueOf(com.example.paint.R.drawable.load))
                    .centerCrop();

            request.thumbnail(placeholder);
            ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) request
                    .transform(new RoundedCorners(coverView.getContext(), 6.0F, RoundedCorners.CornerType.ALL)))
                    .skipMemoryCache(false))
                    .into(coverView);

            // subclass-specific binding
            bindExtra(entry);

            // price tags are hidden for subscribers
            if (PurchaseManager.isSubscribed()) {
                videoTag.setVisibility(View.GONE);
            } else {
                // entry.price must be non-null in bind, because equals is called on it.
                videoTag.setVisibility(
                        entry.price.equals("ad") ?
                                View.VISIBLE : View.GONE);
            }

            if (PurchaseManager.isSubscribed()) {
                vipTag.setVisibility(View.GONE);
            } else {
                vipTag.setVisibility(
                        entry.price.equals("vip") ?
                                View.VISIBLE : View.GONE);
            }
            // The new tag does not depend on subscription.
            newTag.setVisibility(
                    EntryCache.isRecent(entry) ?
                            View.VISIBLE : View.GONE
            );

            // The diamond cost shows for subscribers too. Its price check ignores case, while the
            // ad and vip checks above use exact equals.
            if (entry.price.equalsIgnoreCase("diamond")) {
                diamondTag.setText(String.valueOf(entry.diamondNum));
                diamondTag.setVisibility(View.VISIBLE);
            } else {
                diamondTag.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception while opening is printed and swallowed here, so a tap never
                    // crashes the list.
                    try {
                        openEntry(v.getContext(), entry);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * stuff need to bind based on child class implementation
         */
        public abstract void bindExtra(Entry item);

        /**
         * Opens an entry priced in diamonds. If the database already records it as unlocked,
         * PaintActivity starts at once. Otherwise ActionTracker.canAfford decides the payment; on
         * success the unlock is stored and the entry's price becomes "free" in memory. In either
         * case a DiamondResultDialog reports the result and receives the entry, and PaintActivity
         * is not started here. For example, if canAfford(30) is false for a 30-diamond entry, the
         * price stays "diamond" and the dialog shows failure.
         */
        public final void unlockAndOpen(Context context, Entry entry) {
            if (ColoringDatabase.getInstance().hasUnlock(App.getInstance(), entry.id)) {
                PaintActivity.start(context, entry, false);
                return;
            }

            boolean success = ActionTracker.canAfford(entry.diamondNum);
            if (success) {
                ColoringDatabase.getInstance().addUnlock(App.getInstance(), entry.id);
                entry.price = "free";
            }

            DiamondResultDialog dialog = new DiamondResultDialog(context);
            dialog.setSuccess(success);
            dialog.setEntry(entry);
            dialog.show();
        }

        /**
         * Records the unlock, marks the entry free in memory and starts PaintActivity with false
         * as the third argument. The diamond path also passes false, while the direct starts in
         * openEntry pass true.
         */
        public final void openAsFree(Context context, Entry entry) {
            ColoringDatabase.getInstance().addUnlock(App.getInstance(), entry.id);
            entry.price = "free";
            PaintActivity.start(context, entry, false);
        }

        /**
         * Used for "ad" entries when the user is not subscribed; it unlocks and opens with no
         * further step.
         */
        public final void openFallback(Context context, Entry entry) {
            openAsFree(context, entry);
        }

        /**
         * With status -1, openEntry routes by price, ignoring case. "ad" and "vip" open directly
         * for subscribers; for others, "ad" unlocks as free and "vip" shows the VIP offer.
         * "diamond" goes through unlockAndOpen, and "free" opens directly. Status 1 opens
         * directly, and status 2 shows an ItemActionDialog. Any other price, or any status other
         * than -1, 1 or 2, does nothing. A null price with status -1 throws NullPointerException,
         * which the tap handler in the base bind catches.
         */
        public void openEntry(Context context, Entry entry) throws NullPointerException {
            if (entry.status == -1) {
                if (entry.price.equalsIgnoreCase("ad")) {
                    if (PurchaseManager.isSubscribed()) {
                        PaintActivity.start(context, entry, true);
                    } else {
                        openFallback(context, entry);
                    }
                } else if (entry.price.equalsIgnoreCase("vip")) {
                    if (PurchaseManager.isSubscribed()) {
                        PaintActivity.start(context, entry, true);
                    } else {
                        showVipDialog(context);
                    }
                } else if (entry.price.equalsIgnoreCase("diamond")) {
                    unlockAndOpen(context, entry);
                } else if (entry.price.equalsIgnoreCase("free")) {
                    // The "free", status 1 and status 2 branches use itemView's context instead of
                    // the argument. When called from the bind tap handlers, both come from the
                    // same view.
                    PaintActivity.start(itemView.getContext(), entry, true);
                }
            } else if (entry.status == 1) {
                PaintActivity.start(itemView.getContext(), entry, true);
            } else if (entry.status == 2) {
                ItemActionDialog dialog = new ItemActionDialog(itemView.getContext());
                dialog.setEntry(entry);
                dialog.show();
            }
        }

        public final void showVipDialog(Context context) {
            VipDialog dialog = new VipDialog(context);
            dialog.show();
        }

    }

}
