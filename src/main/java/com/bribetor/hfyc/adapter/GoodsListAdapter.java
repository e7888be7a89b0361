/*
 * Shows goods grouped by type: each row has a title line built by insertTitleRes and a grid of
 * goods, two per line, built by insertChildRes. A group with more than four goods shows only its
 * first four until its title is tapped. The expanded set persists across rows and redraws as a
 * string of comma-terminated goods types in Cache.GoodsTypeClick. Each tap edits that string and
 * calls notifyDataSetChanged to rebuild the rows. Goods cells open the details screen when
 * Cache.USER_ID is not blank, and the login screen otherwise.
 */
package com.bribetor.hfyc.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.ui.goods.GoodsDetailsActivity;
import com.bribetor.hfyc.ui.user.UserLoginActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.StringHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 商品目录适配器
 * 
 */
public class GoodsListAdapter extends BaseAdapter {

	// 默认图片加载配置
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_goods) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.default_goods) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.default_goods) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
			.build();

	private Context context; // 上下文

	/**
	 * Each map needs non-null goodsType and goodsTypeName and may carry goodsList, a list of goods
	 * maps.
	 */
	private List<Map<String, Object>> goodsTypeList; // 商品列表

	private ListView listView; // ListView组件

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * 构造器初始化商品列表
	 * 
	 * @param context
	 * @param goodsTypeList
	 */
	public GoodsListAdapter(Context context,
			List<Map<String, Object>> goodsTypeList) {
		this.context = context;
		this.goodsTypeList = goodsTypeList;
	}

	/**
	 * 获取条目数目
	 */
	public int getCount() {
		return goodsTypeList.size();
	}

	/**
	 * 获取条目项
	 */
	public Object getItem(int position) {
		return goodsTypeList.get(position);
	}

	/**
	 * 获取条目ID
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取视图
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		final Map<String, Object> resInfo = (Map<String, Object>) getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.goods_item_group, null);
			holder = new ViewHolder();
			holder.titleLayout = (LinearLayout) convertView
					.findViewById(R.id.titleLayout);

			holder.childsLayout = (LinearLayout) convertView
					.findViewById(R.id.childListLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both containers are cleared because a recycled row still holds the previous group's
		// title and goods lines.
		holder.titleLayout.removeAllViews();
		holder.childsLayout.removeAllViews();

		List<Map<String, Object>> resInfochild = (List<Map<String, Object>>) resInfo
				.get("goodsList");
		// A missing goodsList counts as zero goods, which hides the expand control in the title.
		insertTitleRes(holder.titleLayout, resInfo.get("goodsType").toString(),
				resInfo.get("goodsTypeName").toString(),
				resInfochild == null ? 0 : resInfochild.size());

		if (resInfochild != null && resInfochild.size() > 0) {

			holder.childsLayout.setVisibility(View.VISIBLE);
			int i = 0;
			// A collapsed group stops once i passes 3, after two lines or four goods; a group
			// whose type plus "," appears in Cache.GoodsTypeClick shows all of them. With 7 goods
			// collapsed, i goes to 2 then 4 and items 0 to 3 show; expanded, the lines are (0,1),
			// (2,3), (4,5) and (6,null).
			while (i < resInfochild.size()
					&& (i <= 3 || Cache.GoodsTypeClick.contains(resInfo.get(
							"goodsType").toString()
							+ ","))) {

				Map<String, Object> leftitem = resInfochild.get(i);
				Map<String, Object> rigthitem = null;
				i++;
				if (i < resInfochild.size()) {
					rigthitem = resInfochild.get(i);
					i++;
				}
				insertChildRes(holder.childsLayout, leftitem, rigthitem);
			}
		} else {
			holder.childsLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder {
		public LinearLayout childsLayout;
		public LinearLayout titleLayout;
	}

	/**
	 * Inflates the group's title line with its name and an icon chosen by goodsType. Only "001"
	 * and "002" get an icon here; other types keep the layout's default. Groups with more than
	 * four goods also get a 更多/已展开 toggle.
	 */
	private void insertTitleRes(LinearLayout parentView, final String goodsType,
			final String goodsTypeName, final Integer childcount) {
		View viewOrder = ((LayoutInflater) context.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.goods_title, null);
		// 设置商品目录标题单击事件
		RelativeLayout goods_title_layout = (RelativeLayout) viewOrder
				.findViewById(R.id.goods_title_layout);
		ImageView goods_sub_image = (ImageView) viewOrder
				.findViewById(R.id.goods_sub_image);
		final ImageView goods_click_image = (ImageView) viewOrder
				.findViewById(R.id.goods_click_image);
		TextView goods_title = (TextView) viewOrder
				.findViewById(R.id.goods_title);
		final TextView goods_click_text = (TextView) viewOrder
				.findViewById(R.id.goods_click_text);
		goods_title.setText(goodsTypeName);
		if (goodsType.equals("001")) {
			goods_sub_image.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.icon_flow));
		} else if (goodsType.equals("002")) {
			goods_sub_image.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.icon_phone));
		} else if (goodsType.equals("003")) {
		}

		// Four or fewer goods already fit in the collapsed view, so no toggle is shown and no
		// click handler is set.
		if (childcount <= 4) {
			goods_click_text.setVisibility(View.GONE);
			goods_click_image.setVisibility(View.GONE);
		} else {
			// The starting label and arrow show whether this type is already in the expanded set.
			if (Cache.GoodsTypeClick.contains(goodsType + ",")) {
				goods_click_text.setText("已展开");
				goods_click_image.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.click_up));
			} else {
				goods_click_text.setText("更多");
				goods_click_image.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.click_down));
			}
			goods_click_text.setVisibility(View.VISIBLE);
			goods_click_image.setVisibility(View.VISIBLE);

			goods_title_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The label text holds the state: 更多 means collapsed, so a tap adds the type
					// to the set, and any other label removes it.
					if (goods_click_text.getText().equals("更多")) {
						goods_click_text.setText("已展开");
						goods_click_image.setImageDrawable(context
								.getResources().getDrawable(
										R.drawable.click_up));
						// Appending "type," keeps the set comma-terminated, so "001," becomes
						// "001,002,"; the replace below removes that same token.
						Cache.GoodsTypeClick = Cache.GoodsTypeClick + goodsType
								+ ",";
						// Redraws all rows so getView reads the set again and shows or trims this
						// group's goods.
						notifyDataSetChanged();
					} else {
						goods_click_text.setText("更多");
						goods_click_image.setImageDrawable(context
								.getResources().getDrawable(
										R.drawable.click_down));
						Cache.GoodsTypeClick = Cache.GoodsTypeClick.replace(
								goodsType + ",", "");
						notifyDataSetChanged();
					}
				}
			});
		}
		parentView.addView(viewOrder);
	}

	/**
	 * Inflates one goods line with a left cell and an optional right cell. Each item map needs
	 * non-null goodsName and goodsPoints; thumb may be absent.
	 */
	private void insertChildRes(LinearLayout parentView,
			final Map<String, Object> leftitem,
			final Map<String, Object> rightitem) {
		View viewOrder = ((LayoutInflater) context.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.goods_item, null);

		// 设置左侧商品
		TextView left_goods_name = (TextView) viewOrder
				.findViewById(R.id.left_goods_name);
		left_goods_name.setText(leftitem.get("goodsName").toString());
		TextView left_goods_jifen = (TextView) viewOrder
				.findViewById(R.id.left_goods_jifen);
		left_goods_jifen.setText(leftitem.get("goodsPoints").toString());

		ImageView left_goods_image = (ImageView) viewOrder
				.findViewById(R.id.left_goods_image);
		// Concatenating with "" avoids calling toString on a possibly null value. The blank check
		// skips loading for an empty thumb, and since each line is freshly inflated, the layout's
		// default image stays.
		String leftthumbUrl = "" + leftitem.get("thumb");
		if (StringHelper.isNotBlank(leftthumbUrl)) {
			left_goods_image.setTag(leftthumbUrl);
			loadImage(options, left_goods_image);
		}

		RelativeLayout leftlayout = (RelativeLayout) viewOrder
				.findViewById(R.id.leftlayout);
		// A logged-in user gets the goods details screen with the item map as the goodsinfo extra;
		// otherwise indexStr is set to "0" and the login screen opens.
		leftlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 判断用户是否登录
				if (!StringHelper.isBlank(Cache.USER_ID)) {
					Intent intent = new Intent(context,
							GoodsDetailsActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("goodsinfo", (Serializable) leftitem);
					intent.putExtras(mBundle);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, UserLoginActivity.class);
					Constants.indexStr = "0";
					context.startActivity(intent);
				}
			}
		});

		// 设置右侧商品
		RelativeLayout rightlayout = (RelativeLayout) viewOrder
				.findViewById(R.id.rightlayout);
		// An odd goods count leaves the last line without a right item; the cell is made INVISIBLE
		// so it still takes its space.
		if (rightitem == null) {
			rightlayout.setVisibility(View.INVISIBLE);
		} else {
			TextView right_goods_name = (TextView) viewOrder
					.findViewById(R.id.right_goods_name);
			right_goods_name.setText(rightitem.get("goodsName").toString());
			TextView right_goods_jifen = (TextView) viewOrder
					.findViewById(R.id.right_goods_jifen);
			right_goods_jifen.setText(rightitem.get("goodsPoints").toString());

			ImageView right_goods_image = (ImageView) viewOrder
					.findViewById(R.id.right_goods_image);
			String rightthumbUrl = "" + rightitem.get("thumb");
			if (StringHelper.isNotBlank(rightthumbUrl)) {
				right_goods_image.setTag(rightthumbUrl);
				loadImage(options, right_goods_image);
			}

			// Same branching as the left cell, but it passes rightitem.
			rightlayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// 判断用户是否登录
					if (!StringHelper.isBlank(Cache.USER_ID)) {
						Intent intent = new Intent(context,
								GoodsDetailsActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("goodsinfo",
								(Serializable) rightitem);
						intent.putExtras(mBundle);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context,
								UserLoginActivity.class);
						Constants.indexStr = "0";
						context.startActivity(intent);
					}
				}
			});
		}
		// 添加到底层布局
		parentView.addView(viewOrder);
	}

}
