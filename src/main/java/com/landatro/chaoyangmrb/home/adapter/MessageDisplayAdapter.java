/*
 * Binds a list of MessageInfo to message rows, each showing a hexagon icon, the title on the name
 * line, the content below it, a two-line send date and an unread dot. addDatas replaces the list
 * and notifies, and getCount treats a null list as empty. getView recycles rows through a
 * ViewHolder in the view tag, parses each message's date string with DateUtils into month-day and
 * year, and formats them in getMessageSendDate. The context given to the constructor must be an
 * Activity, because it is cast to one.
 */
package com.landatro.chaoyangmrb.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.view.HexagonView;
import com.landatro.chaoyangmrb.home.vo.MessageInfo;
import com.landatro.chaoyangmrb.utils.DateUtils;
import com.landatro.chaoyangmrb.utils.DensityUtil;

import java.util.Date;
import java.util.List;

public class MessageDisplayAdapter extends BaseAdapter{
    private Context mContext;
    private Activity activity;
    private LayoutInflater inflater;
    private List<MessageInfo> messageInfoList;

    public MessageDisplayAdapter(Context context) {
        mContext = context;
        // The cast throws ClassCastException for any other Context, such as an application
        // context.
        activity = (Activity) context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 添加初始化数据, 刷新数据
     * @param messageInfoList
     */
    public void addDatas(List<MessageInfo> messageInfoList) {
        // Keeps the caller's list itself, so the adapter shows that list's current contents after
        // each notify.
        this.messageInfoList = messageInfoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (messageInfoList == null ? 0 : messageInfoList.size());
    }

    @Override
    public Object getItem(int position) {
        // Reads the list without a null check, so it expects addDatas to have run first.
        return messageInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_message_display, null);

            holder.personIcon = (HexagonView) convertView.findViewById(R.id.message_persion_icon);
            holder.personName = (TextView) convertView.findViewById(R.id.message_persion_name);
            holder.messageTitle = (TextView) convertView.findViewById(R.id.message_title);
            holder.messageDate = (TextView) convertView.findViewById(R.id.message_send_date);
            holder.redDot = (ImageView) convertView.findViewById(R.id.message_notify);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry skips all binding, and the row is returned with whatever its views already
        // hold.
        MessageInfo messageInfo   = messageInfoList.get(position);
        if (messageInfo != null) {
            int msgType = messageInfo.getMsgType();
            int isRead = messageInfo.getIsRead();
            messageInfo.getPid();
            String msgTime = messageInfo.getMsgDateTime();

            // msgTime goes to DateUtils as it is, and the month-day and year strings it yields
            // feed getMessageSendDate in every branch below.
            Date date    = DateUtils.getDate(msgTime);
            String md  = DateUtils.getMonthAndDay(date);
            String year = DateUtils.getYear(date);

            // Types 1, 5 and any other are bound alike. Type 0 alone also sets the logo as the
            // person icon; the others clear an icon left from a recycled row.
            holder.personIcon.setImageDrawable(null);
            // Every branch sets the name, title, date and red dot the same way, so a recycled row
            // always has all four refreshed.
            switch (msgType) {
                case 0:
                    holder.personIcon.setImageResource(R.mipmap.logo);
                    holder.personName.setText(messageInfo.getMsgTitle());
                    holder.messageTitle.setText(messageInfo.getMsgContent());
                    // md   yyyy
                    holder.messageDate.setText(getMessageSendDate(md, year));
                    // isRead equal to 1 hides the dot with INVISIBLE and keeps its space; any
                    // other value, 0 included, shows it.
                    if (isRead == 1) { // 已读
                        holder.redDot.setVisibility(View.INVISIBLE);
                    } else {
                        holder.redDot.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    holder.personName.setText(messageInfo.getMsgTitle());
                    holder.messageTitle.setText(messageInfo.getMsgContent());
                    holder.messageDate.setText(getMessageSendDate(md, year));

                    if (isRead == 1) { // 已读
                        holder.redDot.setVisibility(View.INVISIBLE);
                    } else {
                        holder.redDot.setVisibility(View.VISIBLE);
                    }
                    break;
                case 5:
                default:
                    holder.personName.setText(messageInfo.getMsgTitle());
                    holder.messageTitle.setText(messageInfo.getMsgContent());
                    holder.messageDate.setText(getMessageSendDate(md, year));

                    if (isRead == 1) { // 已读
                        holder.redDot.setVisibility(View.INVISIBLE);
                    } else {
                        holder.redDot.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        return convertView;
    }

    /**
     * Builds a two-line date with monthDay on the first line at 18 sp and year on the second at 11
     * sp, both in the same color from the hex literal. The sizes go through DensityUtil.sp2px
     * because AbsoluteSizeSpan with a single int argument takes pixels. For a five-character
     * monthDay, its spans cover 0 to 5, the newline sits at index 5, and the year starts at 6.
     */
    private SpannableStringBuilder getMessageSendDate(String monthDay, String year) {
        SpannableStringBuilder upDownTime = new SpannableStringBuilder();
        SpannableString upString = new SpannableString(monthDay);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) DensityUtil.sp2px(18));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#3E6175"));
        upString.setSpan(sizeSpan, 0, upString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        upString.setSpan(colorSpan, 0, upString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the first part's spans from growing onto the appended
        // newline, and appending keeps each span on its own characters in the builder.
        upDownTime.append(upString).append("\n");
        SpannableString downString = new SpannableString(year);
        AbsoluteSizeSpan sizeSpanDown = new AbsoluteSizeSpan((int) DensityUtil.sp2px(11));
        ForegroundColorSpan colorSpanDown = new ForegroundColorSpan(Color.parseColor("#3E6175"));
        // year.length() equals downString.length(), so these spans also cover the whole year.
        downString.setSpan(sizeSpanDown, 0, year.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        downString.setSpan(colorSpanDown, 0, year.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        upDownTime.append(downString);
        return upDownTime;
    }


    /**
     * Caches the row's five child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        private HexagonView personIcon;
        private TextView personName;
        private TextView messageTitle;
        private TextView messageDate;
        private ImageView redDot;
    }
}
