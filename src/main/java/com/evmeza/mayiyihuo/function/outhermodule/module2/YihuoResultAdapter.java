/*
 * Supplies rows for a list view from a list of maps, inflating a row layout only when no recycled
 * view is passed in. Each new row's two text views are cached in a holder stored as the view's
 * tag, so recycled rows skip the lookups.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module2;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmeza.mayiyihuo.R;

import java.util.HashMap;
import java.util.List;

public class YihuoResultAdapter extends BaseAdapter {

    Context context;
    /**
     * The list is held by reference and never copied; a null list gives a count of zero, but
     * getItem on a null list would throw.
     */
    private List<HashMap> persons;


    public YihuoResultAdapter(Context context, List<HashMap> persons) {
        this.persons = persons;
        this.context = context;
    }

    public int getCount() {
        return persons == null ? 0 : persons.size();
    }

    public Object getItem(int i) {
        return persons.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View convertView,
                        final ViewGroup viewGroup) {

        // The item is fetched for the position but not used when the row is filled.
        final HashMap person = (HashMap) getItem(i);
        ViewHolder holder = null;

        // A null convertView means the list has no spare row to reuse, so a new row is inflated
        // and its holder is attached with setTag.
        if (convertView == null) {
            Log.d("MyBaseAdapter", "新建convertView,position=" + i);
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_yihuo_result_item, null);
            holder = new ViewHolder();
            holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txt_num = (TextView) convertView.findViewById(R.id.txt_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            Log.d("MyBaseAdapter", "旧的convertView,position=" + i);
        }
        // Both text views get the same fixed text for every position, whatever the item holds.
        holder.txt_name.setText("zanwu");
        holder.txt_num.setText("----");
        return convertView;
    }

    public class ViewHolder {
        TextView txt_name;
        TextView txt_num;
    }

}
