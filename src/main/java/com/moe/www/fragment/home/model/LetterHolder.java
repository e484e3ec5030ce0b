/*
 * View holder for a letter heading row: it finds the letter TextView once, and setData writes the
 * given text into it.
 */
package com.moe.www.fragment.home.model;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.moe.www.R;

public class LetterHolder extends RecyclerView.ViewHolder {

    private TextView mTvLetter;

    public LetterHolder(@NonNull View itemView) {
        super(itemView);

        mTvLetter = itemView.findViewById(R.id.tv_letter_contact_item);
    }
    public void setData(String data){
        mTvLetter.setText(data);
    }

}
