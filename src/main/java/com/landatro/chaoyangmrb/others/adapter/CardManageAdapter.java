/*
 * Feeds an AdapterView with one row per card and lets the user tick cards for deletion. setData or
 * setDelete switches between normal and delete mode, and both redraw the rows. In delete mode each
 * row's CheckBox is shown, and its checked state always comes from attentionState. A click on it
 * updates attentionState and reports the card through onDeleteChooseListener. getView reuses rows
 * through ViewHolder and paints each row from the card's colour with the corner radii in outerR.
 */
package com.landatro.chaoyangmrb.others.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.home.vo.Card;
import com.dorredor.frame.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class CardManageAdapter extends BaseAdapter {
    /**
     * When true, every row shows its CheckBox; setData and setDelete change it, and both redraw
     * through notifyDataSetChanged.
     */
    private boolean isDelete=false;
    private ArrayList<Card> cardList;
    /**
     * Must be set through setOnDeleteChooseListener before any CheckBox can be clicked, as the
     * click handler calls it directly.
     */
    private onDeleteChooseListener onDeleteChooseListener;

    /**
     * Eight values, an x and a y radius for each of the four corners, used as the outer radii of
     * the RoundRectShape built in getView, which gives each coloured row 20-pixel rounded corners.
     */
    float[] outerR=new float[]{
            20,20,20,20,20,20,20,20
    };
    RectF inset=new RectF(100,50,100,50);
    float[] innerRadii=new float[]{
            8,8,8,8,8,8,8,8
    };
    /**
     * Caches a row's child views as the tag of its convertView, so a reused row is bound without
     * repeated findViewById calls.
     */
    class ViewHolder {
        private RelativeLayout ll_bind;
        private CheckBox cb_delete;
        private ImageView hospitalIcon;
        private TextView tv_bindName;
        private TextView tv_idNo;

    }

    private final LayoutInflater inflater;
    private Context context;
    /**
     * Holds the cards ticked for deletion, matched by Card.equals through contains and remove. It
     * is cleared when setData leaves delete mode, as the screen's own selection is.
     */
    private List<Card> attentionState;

    public CardManageAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        attentionState = new ArrayList<>();
    }

    /**
     * The list is kept by reference, not copied, so later changes the caller makes appear only
     * after another notifyDataSetChanged; a null list gives a count of 0 and getItem then returns
     * null.
     */
    public void setData(ArrayList<Card> cardList, boolean isDelete){

        this.isDelete =isDelete;
        if (!isDelete) {
            attentionState.clear();
        }
        this.cardList = cardList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cardList == null ? 0 : cardList.size();
    }

    @Override
    public Object getItem(int i) {
        return cardList != null ? cardList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_card_manage, null);
            viewHolder.ll_bind = (RelativeLayout) convertView.findViewById(R.id.rl_bind);
            viewHolder.cb_delete = (CheckBox) convertView.findViewById(R.id.cb_delete);
            viewHolder.hospitalIcon = (ImageView) convertView.findViewById(R.id.hospitalIcon);
            viewHolder.tv_bindName = (TextView) convertView.findViewById(R.id.tv_bindName);
            viewHolder.tv_idNo = (TextView) convertView.findViewById(R.id.tv_idNo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (cardList != null){
            final Card card=cardList.get(i);

            final String idNo=card.getCardNo();
            String name=card.getCardName();
            String hospitalIcon = card.getHospitalIcon();
            String cardBkColor = card.getCardBkColor();

            // The checked state is set on every bind, so a reused row never keeps the tick of the
            // card it showed before.
            viewHolder.cb_delete.setChecked(attentionState.contains(card));
            if (isDelete){
                viewHolder.cb_delete.setVisibility(View.VISIBLE);
            }else{
                viewHolder.cb_delete.setVisibility(View.GONE);
            }
            viewHolder.ll_bind.setVisibility(View.VISIBLE);
            // A given colour replaces the background; otherwise the row gets the layout's card_bg
            // back, as a recycled row may still show another card's colour. The colour is stored
            // without '#', and Color.parseColor throws IllegalArgumentException on a value that is
            // not a valid colour.
            if(!TextUtils.isEmpty(cardBkColor)){
                RoundRectShape rr =new RoundRectShape(outerR,null,null);
                ShapeDrawable drawable =new ShapeDrawable(rr);
                drawable.getPaint().setColor(Color.parseColor("#"+cardBkColor));
                drawable.getPaint().setStyle(Paint.Style.FILL);
                viewHolder.ll_bind.setBackground(drawable);
            } else {
                viewHolder.ll_bind.setBackgroundResource(R.color.card_bg);
            }
            ImageLoaderUtils.glide(context,hospitalIcon,viewHolder.hospitalIcon);
            viewHolder.tv_bindName.setText(name);
            viewHolder.tv_idNo.setText(idNo);
            // A new listener replaces the old one on each bind, so the closure always holds this
            // row's card. The CheckBox has already toggled when onClick runs, so isChecked is the
            // new state. For example, ticking card A adds A and calls deleteChoosed(A); unticking
            // it removes A and calls deleteCancel(A).
            viewHolder.cb_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewHolder.cb_delete.isChecked()){
                        attentionState.add(card);
                        onDeleteChooseListener.deleteChoosed(card);
                    }else{
                        attentionState.remove(card);
                        onDeleteChooseListener.deleteCancel(card);
                    }
                }
            });
        }
        return convertView;
    }

    public void setOnDeleteChooseListener(CardManageAdapter.onDeleteChooseListener onDeleteChooseListener) {
        this.onDeleteChooseListener = onDeleteChooseListener;
    }

    public interface onDeleteChooseListener {
        void deleteChoosed(Card card);
        void deleteCancel(Card card);
    }

    public boolean isDelete() {
        return isDelete;
    }

    /**
     * Unlike setData, leaving delete mode here keeps attentionState, so the same ticks come back
     * when delete mode is turned on again.
     */
    public void setDelete(boolean delete) {
        isDelete = delete;
        notifyDataSetChanged();
    }
}
