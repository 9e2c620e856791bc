/*
 * Row for one diamond pack. bind shows the reward count, the cover image and the bill's stored
 * price, and sends clicks on the price text to the listener with the bill. A bill with billId -1
 * shows a watch-ads label and queries nothing. Any other bill asks the in-app purchase manager for
 * consumable product info and replaces the price with the store price of the matching SKU.
 */
package com.example.paint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.billing.huawei.IapManager;
import app.billing.huawei.ProductInfoCallback;
import app.billing.huawei.ProductType;
import app.billing.DiamondBill;

import com.example.paint.R;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;

/**
 * 钻石购买控件<br>
 * 绑定数据时查询商品的实际价格<br>
 */
public class DiamondItem extends LinearLayout {
	public ImageView coverImage;
	public TextView rewardNumText, priceText;

	public DiamondItem(Context context) {
		super(context);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		rewardNumText = findViewById(R.id.rewardNum);
		priceText = findViewById(R.id.price);
		coverImage = findViewById(R.id.cover);
	}

	public DiamondItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiamondItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public interface OnItemClickListener {
		void onItemClick(DiamondBill bill);
	}

	/**
	 * Relies on the views found in onFinishInflate, so it must run after inflation.
	 */
	public void bind(final DiamondBill bill, final OnItemClickListener listener) {
		rewardNumText.setText("+" + bill.rewardNum);
		coverImage.setImageResource(bill.coverId);
		priceText.setText(bill.price);

		priceText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.onItemClick(bill);
				}
			}
		});

		// This check comes after the click handler is set, so the ads row still reports clicks.
		if (bill.billId == -1) {
			priceText.setText(R.string.watchAds);
			return;
		}

		// The result arrives in a callback. Until then, and when the query fails or no product
		// matches, the text keeps bill.price. Product ids are compared ignoring case.
		IapManager.queryProductInfo(ProductType.CONSUMABLE, new ProductInfoCallback() {
			@Override
			public void onProductInfo(ProductInfoResult result) {
				try {
					for (ProductInfo info : result.getProductInfoList()) {
						if (info.getProductId().equalsIgnoreCase(bill.skuId)) {
							priceText.setText(info.getPrice());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception e) {

			}
		}, bill.skuId);
	}
}
