/*
 * Adapter that shows a list of DemoInfo rows, inflating the title_bar layout for each row and
 * reusing recycled rows through a ViewHolder kept in the view's tag. Each row's text is just its
 * position; a tap opens YihuoDetailsActivity and a long press toasts that row's desc. The adapter
 * holds the list it was given, not a copy, so addLists and addA change the caller's list too, and
 * the caller must call notifyDataSetChanged afterwards.
 */
package com.evmeza.mayiyihuo.function.demo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.entity.DemoInfo;
import com.evmeza.mayiyihuo.function.outhermodule.module2.YihuoDetailsActivity;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {
    private List<DemoInfo> persons;

    Context context;


    public ListViewAdapter(Context context, List<DemoInfo> persons) {
        this.persons = persons;
        this.context = context;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and the add methods need a non-null list.
        return persons == null ? 0 : persons.size();
    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        DemoInfo person = (DemoInfo) getItem(position);
        ViewHolder holder = null;
        // Only a fresh view is inflated and given a holder; a recycled view already carries its
        // holder in the tag, which saves the findViewById lookup.
        if (convertView == null) {
            Log.d("MyBaseAdapter", "新建convertView,position=" + position);
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.title_bar, null);

            holder = new ViewHolder();
            holder.textViewItem01 = (TextView) convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            Log.d("MyBaseAdapter", "旧的convertView,position=" + position);
        }

        // The row shows its index rather than the item's data, e.g. position 3 shows "3"; the
        // empty-string prefix turns the int into text.
        holder.textViewItem01.setText("" + position);


        // Listeners are set on every call, not only at inflation, so a recycled view acts for its
        // new position instead of the one it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(
                        context,
                        YihuoDetailsActivity.class);
                context.startActivity(intent);

            }
        });
        // Returning true consumes the long press so the click listener does not also fire; person
        // is the item for this call's position.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(context, "[convertView.setOnLongClickListener]点击了" + person.getDesc(), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        return convertView;
    }
    public void addLists(List<DemoInfo> list){
        persons.addAll(list);
    }
    public void addA(DemoInfo  item){
        persons.add(item);
    }

    public class ViewHolder {
        ImageView imageView;
        TextView textViewItem01;
        TextView textViewItem02;
        TextView textViewItem03;


    }
}
