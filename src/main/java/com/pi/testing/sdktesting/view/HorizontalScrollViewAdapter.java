/*
 * Builds rows for a list of BusinessItem entries in the manner of a list adapter, reusing row
 * views through a ViewHolder kept in each view's tag. The row at the static mLastSelected, which
 * BusinessSourceItems.handleMode also sets, gets a background drawable named after the item's
 * image plus "_active" and an empty icon. Every other row gets no background and the item's own
 * image as its icon. Drawables are looked up by name through reflection on R.drawable.
 */
package com.pi.testing.sdktesting.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pi.testing.sdktesting.R;
import com.pi.testing.sdktesting.bean.BusinessItem;

import java.lang.reflect.Field;
import java.util.List;

public class HorizontalScrollViewAdapter {
    private static final String TAG = HorizontalScrollViewAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    private List<BusinessItem> mDatas;

    //view层级中选中项目的index
    public static int mLastSelected = 0;
    //上次选中View
    public static ViewHolder mLastSelectedView = null;

    public HorizontalScrollViewAdapter(Context context, List<BusinessItem> mDatas) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        if (this.mDatas != null) {
            this.mDatas.clear();
        }
        this.mDatas = mDatas;
    }

    public void setDatas(List<BusinessItem> mDatas) {
        this.mDatas = mDatas;
    }

    public List<BusinessItem> getDatas() {
        return mDatas;
    }


    public int getCount() {
        return mDatas.size();
    }

    public Object getItem(int position) {
        return mDatas.get(position);
    }

    public long getItemId(int position) {

        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates and tags a holder only when no view is recycled; otherwise it reuses the one in
        // the tag, so every recycled view passed in must come from this method.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.activity_index_gallery_item, parent, false);
            viewHolder.mImg = (ImageView) convertView
                    .findViewById(R.id.id_index_gallery_item_image);
            viewHolder.mLinearLayout = (LinearLayout) convertView
                    .findViewById(R.id.id_index_gallery_item_image_ll);
            viewHolder.mText = (TextView) convertView
                    .findViewById(R.id.id_index_gallery_item_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Log.d(TAG, "mCountOneScreen position " + position);
        // Positions past the list leave the row as inflated or recycled, without binding.
        if (position < mDatas.size()) {
            String imgName = mDatas.get(position).getImg();
            if (position == mLastSelected) {//默认第一项
                // Example: an item whose image is named "abc" shows drawable "abc_active" as its
                // background while selected, and "abc" as its icon otherwise.
                viewHolder.mLinearLayout.setBackground(mContext.getDrawable(getResourceByReflect(imgName+"_active")));
                viewHolder.mImg.setBackgroundResource(0);
                viewHolder.mImg.setImageDrawable(null);
                mLastSelected = position;
                mLastSelectedView = viewHolder;
            } else {
                viewHolder.mLinearLayout.setBackground(null);
                viewHolder.mImg.setImageResource(getResourceByReflect(imgName));//其他项非选中
            }
            viewHolder.mText.setText(mDatas.get(position).getNickName());
        }
        return convertView;
    }

    public static class ViewHolder {
        LinearLayout mLinearLayout;
        ImageView mImg;
        TextView mText;
    }

    /**
     * 根据图片名称从资源文件中拿到对应的图标
     *
     * @param imageName 文件名称
     * @return 资源中图标的resourceId
     */
    public int getResource(String imageName) {
        // getIdentifier returns 0 when no drawable of that name exists in the app package.
        int resId = mContext.getResources().getIdentifier(imageName, "drawable", mContext.getPackageName());
        Log.d(TAG, "resId : " + resId);
        return resId;
    }

    /**
     * Reads the static int field of that name from R.drawable; on any lookup failure, such as an
     * unknown name, it returns R.drawable.icon instead of throwing.
     */
    public static int getResourceByReflect(String imageName){
        Class<R.drawable> drawable = R.drawable.class;
        Field field = null;
        int r_id;
        try {
            field = drawable.getField(imageName);
            // The argument to getInt is ignored for a static field.
            r_id = field.getInt(field.getName());
        } catch (Exception e) {
            r_id = R.drawable.icon;
            Log.e("ERROR", "PICTURE NOT　FOUND！");
        }
        Log.d(TAG, "resId : " + r_id);
        return r_id;
    }
}
