/*
 * A list adapter for members: each row shows either a bound layout with name and ID number or an
 * unbound layout with only the name, depending on the member's card count. In delete mode each row
 * gets a checkbox, and the ticked members are kept in attentionState and reported one by one
 * through onDeleteChooseListener. The screen drives the adapter through setData or setDelete, and
 * every tick or untick calls back into the registered listener.
 */
package com.landatro.chaoyangmrb.others.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.home.vo.Attention;

import java.util.ArrayList;
import java.util.List;

public class MemberManageAdapter extends BaseAdapter {

    private Context context;
    private final LayoutInflater inflater;
    private ArrayList<Attention> attentionList;
    /**
     * When true, rows show a delete checkbox. It is changed only by setData and setDelete, and
     * both redraw the list.
     */
    private boolean isDelete = false;
    /**
     * The ticked members. contains and remove go through Attention.equals, so a row's tick
     * survives a new list only if its item equals the old one.
     */
    private List<Attention> attentionState;

    public MemberManageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        attentionState = new ArrayList<>();
    }

    /**
     * Replaces the list and the delete mode together, then redraws. Leaving delete mode drops the
     * ticks, as the screen drops its picks.
     */
    public void setData(ArrayList<Attention> attentionList, boolean isDelete) {
        if (!isDelete) {
            attentionState.clear();
        }
        this.isDelete = isDelete;
        this.attentionList = attentionList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no list yet, the list shows zero rows rather than failing.
        return attentionList == null ? 0 : attentionList.size();
    }

    @Override
    public Object getItem(int position) {
        return attentionList == null ? null : attentionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the layout's own root layout params are not
            // applied against the list.
            convertView = inflater.inflate(R.layout.item_member_manage, null);
            holder.ll_bind = (RelativeLayout) convertView.findViewById(R.id.rl_bind);
            holder.ll_unbind = (RelativeLayout) convertView.findViewById(R.id.rl_unbind);
            holder.cb_delete = (CheckBox) convertView.findViewById(R.id.cb_delete);
            holder.tv_bindName = (TextView) convertView.findViewById(R.id.tv_bindName);
            holder.tv_idNo = (TextView) convertView.findViewById(R.id.tv_idNo);
            holder.tv_unbindName = (TextView) convertView.findViewById(R.id.tv_unbindName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (attentionList != null) {
            final Attention attention = attentionList.get(position);
            String idNo = attention.getIdNo();
            String name = attention.getName();
            String pid = attention.getPid();
            int showFlag = attention.getShowFlag();
            // Rows are recycled, so the tick is restored from attentionState on every bind;
            // otherwise a reused checkbox would keep the tick of whatever row it showed before.
            holder.cb_delete.setChecked(attentionState.contains(attention));
            if (this.isDelete) {
                holder.cb_delete.setVisibility(View.VISIBLE);
                // A member with showFlag 1 gets an INVISIBLE box: it keeps its space so rows stay
                // aligned, but it cannot be ticked.
                if (showFlag == 1) {
                    holder.cb_delete.setVisibility(View.INVISIBLE);
                }
            } else {
                // GONE outside delete mode, so the box takes no space at all.
                holder.cb_delete.setVisibility(View.GONE);
            }
            // 绑定卡个数
            int cardCount = attention.getCardCount();
            // With cardCount 2 the bound layout shows name and ID number; with 0 only the unbound
            // layout and name show, and the ID number is not displayed.
            if (cardCount > 0) {
                holder.ll_unbind.setVisibility(View.INVISIBLE);
                holder.ll_bind.setVisibility(View.VISIBLE);
                holder.tv_bindName.setText(name);
                holder.tv_idNo.setText(idNo);
            } else {
                holder.ll_bind.setVisibility(View.INVISIBLE);
                holder.ll_unbind.setVisibility(View.VISIBLE);
                holder.tv_unbindName.setText(name);
            }
            // The click listener is replaced on every bind so it captures this row's member.
            // isChecked is read after the click has already toggled the box.
            holder.cb_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.cb_delete.isChecked()) {
                        attentionState.add(attention);
                        // setOnDeleteChooseListener must have been called before any box is
                        // tapped, since the listener is called here without a null check.
                        onDeleteChooseListener.deleteChoosed(attention);
                    } else {
                        attentionState.remove(attention);
                        onDeleteChooseListener.deleteCancel(attention);
                    }
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        private RelativeLayout ll_bind;
        private RelativeLayout ll_unbind;
        private CheckBox cb_delete;
        private TextView tv_bindName;
        private TextView tv_idNo;
        private TextView tv_unbindName;
    }

    private onDeleteChooseListener onDeleteChooseListener;

    public void setOnDeleteChooseListener(onDeleteChooseListener onDeleteChooseListener) {
        this.onDeleteChooseListener = onDeleteChooseListener;
    }

    public interface onDeleteChooseListener {
        void deleteChoosed(Attention attention);

        void deleteCancel(Attention attention);
    }

    public boolean isDelete() {
        return isDelete;
    }

    /**
     * Unlike setData(list, false), turning delete mode off here leaves attentionState as is, so
     * the old ticks show again when delete mode returns.
     */
    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
        this.notifyDataSetChanged();
    }

}
