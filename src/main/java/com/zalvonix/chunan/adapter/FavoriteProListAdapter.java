/*
 * Builds product rows from a list of maps for a favorites list, filling in name, ids, description,
 * price, sales count and distance as text. The image is chosen by the proImage value. For a real
 * path, a bitmap that getBitmap already returns is shown at once; otherwise an asynchronous
 * download fills the row's image view later. Every call inflates a new row, so convertView is
 * never reused.
 */
package com.zalvonix.chunan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.downloadutil.DownLoadImage;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteProListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, Object>> itemList;
    private MyApplication myApp;
    private HashMap<String, Datalist> hm;

    public FavoriteProListAdapter(Context context, ArrayList<HashMap<String, Object>> item) {
        this.context = context;
        itemList = item;
        myApp = MyApplication.getInstance();
        hm = new HashMap<String, Datalist>();
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Datalist data = new Datalist();
        View view = LayoutInflater.from(context).inflate(R.layout.home_pro_item, null);

        data.proImage = (ImageView) view.findViewById(R.id.proImage);
        data.proName = (TextView) view.findViewById(R.id.proName);
        data.proID = (TextView) view.findViewById(R.id.proID);
        data.cID = (TextView) view.findViewById(R.id.cID);
        data.proContent = (TextView) view.findViewById(R.id.proContent);
        data.proPrice = (TextView) view.findViewById(R.id.proPrice);
        data.km = (TextView) view.findViewById(R.id.km);
        data.yuan = (TextView) view.findViewById(R.id.yuan);

        data.salesCount = (TextView) view.findViewById(R.id.salesCount);

        data.proName.setText(itemList.get(position).get("proName").toString());
        data.proID.setText(itemList.get(position).get("proID").toString());
        // A missing description, an empty one or the literal text null all show a fixed
        // placeholder text instead.
        if (itemList.get(position).get("proContent") == null
                || itemList.get(position).get("proContent").toString().equals("")
                || itemList.get(position).get("proContent").toString().equals("null")) {
            data.proContent.setText("暂无简介");
        } else {
            data.proContent.setText(itemList.get(position).get("proContent").toString());
        }
        // The price is set here and again in the image branches below, where an empty image path
        // clears it.
        data.proPrice.setText(itemList.get(position).get("proPrice").toString());
        String salesCount = itemList.get(position).get("salesCount").toString();
        // An empty or literal null sales count hides the label. Otherwise the count follows a
        // prefix from the string resources: a count of 12 shows that prefix followed by 12.
        if (salesCount == null || "".equals(salesCount) || "null".equals(salesCount)) {
            data.salesCount.setVisibility(View.GONE);
        } else {
            data.salesCount.setText(context.getResources().getString(R.string.salesCount_text)
                    + itemList.get(position).get("salesCount").toString());
        }
        // cID, km and the other fields are filled the same way. Each map must contain these keys,
        // or toString throws.
        data.cID.setText(itemList.get(position).get("cID").toString());
        data.km.setText(itemList.get(position).get("km").toString());
        String imagePath = itemList.get(position).get("proImage").toString();

        // An empty image path blanks the price, hides the currency label and shows a fixed
        // drawable instead of a product image.
        if ("".equals(imagePath)) {
            data.proPrice.setText("");
            data.yuan.setVisibility(View.GONE);
            data.proImage.setImageResource(R.drawable.shoucang_shang);
        } else if ("pro_null".equals(imagePath)) {
            data.proPrice.setText(itemList.get(position).get("proPrice").toString());
            data.proImage.setImageResource(R.drawable.pro_loader);
        } else {
            data.proPrice.setText(itemList.get(position).get("proPrice").toString());
            // Any other value is appended to the server's upload folder. If getBitmap returns a
            // bitmap it is shown at once; otherwise execute starts the task with the same URL,
            // aimed at proImage.
            DownLoadImage dlImgae = new DownLoadImage(context, data.proImage, 2, 0);
            Bitmap bitmap = dlImgae.getBitmap("http://203.0.113.10:17777/sioChuNanWeb/pictureUpload/" + imagePath);
            if (bitmap == null) {
                dlImgae.execute("http://203.0.113.10:17777/sioChuNanWeb/pictureUpload/" + imagePath);
            } else {
                data.proImage.setImageBitmap(bitmap);
            }
        }
        return view;
    }

    /**
     * Holder for one row's views, local to a single getView call.
     */
    private class Datalist {
        public ImageView proImage;
        public TextView proName;
        public TextView proID;
        public TextView cID;
        public TextView proContent;
        public TextView proPrice;
        public TextView km;
        public TextView yuan;
        public TextView salesCount;
    }

}
