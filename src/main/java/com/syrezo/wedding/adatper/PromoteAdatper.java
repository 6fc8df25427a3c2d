/*
 * Shows each promotion's picture, title and visit count in image_row_item rows. The count text
 * comes from the promote_visit_count resource, with the visit count string as its argument.
 */
package com.syrezo.wedding.adatper;

import android.content.Context;

import com.actionbarsherlock.R;
import com.syrezo.wedding.bean.Market;

import java.util.List;

/**
 * 婚礼推广列表适配器：图片、标题、浏览次数
 */
public class PromoteAdatper extends ImageRowAdatper<Market> {

	public PromoteAdatper(Context context, List<Market> markets) {
		super(context, markets, R.layout.image_row_item);
	}

	protected String name(Market market) {
		return market.getTitle();
	}

	protected String picUrl(Market market) {
		return market.getPicUrl();
	}

	protected String count(Market market) {
		return context.getString(R.string.promote_visit_count, market.getVisitCount());
	}
}
