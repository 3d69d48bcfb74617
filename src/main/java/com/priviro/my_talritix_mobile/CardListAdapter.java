/*
 * Builds one list row per card from a private copy of the card list, showing the card's name, its
 * last-update text after "As at", and its balance after "S". The row's wahaha layout opens
 * CardDetailsActivity with that card's fields as intent extras. The status image shows a toast
 * naming the row position. Both click listeners capture the row's position and read the card from
 * the same copied list when tapped.
 */
package com.priviro.my_talritix_mobile;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priviro.my_talritix_mobile.models.Card;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CardListAdapter extends ArrayAdapter<Card>{

	private final Context context;
	/**
	 * Filled once in the constructor from the list passed in, so later additions or removals in
	 * the caller's list do not reach the rows shown here.
	 */
	private ArrayList<Card> list;

	public CardListAdapter(Context context, int textViewResourceId,
			List<Card> cardList) {
		super(context, textViewResourceId, cardList);
		
		this.context = context;
		list = new ArrayList<Card>();
		list.addAll(cardList);
	}
	
    /**
     * Holds the widget references of one row; getView makes a fresh holder on each call.
     */
    static  class ViewHolder {
        TextView cardName,cardLastUpdate,cardBal;
        ImageView iStatus;
        ImageView changeRowStatus;
        LinearLayout wahaha;
        CheckBox checked;          
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new list_row view, so the fields set below always start from the
        // layout's defaults.
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_row, null);

        holder.cardName = (TextView) view.findViewById(R.id.cardNameTV);
        holder.cardLastUpdate = (TextView) view.findViewById(R.id.cardLastUpdateTV);
        holder.cardBal = (TextView) view.findViewById(R.id.cardBalTV);
        
        holder.changeRowStatus =  (ImageView) view.findViewById(R.id.iStatus);
        holder.changeRowStatus.setTag(position);
        holder.wahaha  = (LinearLayout)view.findViewById(R.id.wahaha);
        // The listener reads list.get(position) when the tap happens, not when the row is built,
        // so it uses whatever card sits at that index in the copied list.
        holder.wahaha.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
            	// open the details screen for the card in this row
            	Intent intent = new Intent(CardListAdapter.this.context, CardDetailsActivity.class);
                // Each extra key pairs with one Card getter, giving the details screen the
                // identifier, balance, name, expiry, ezReload flag, status and NRIC of the tapped
                // card.
                intent.putExtra("Can", list.get(position).getCanid());
                intent.putExtra("PurseBal", list.get(position).getCardBal());
                intent.putExtra("CardName", list.get(position).getName());
                intent.putExtra("ExpiryDate",list.get(position).getCardExpiry());
                intent.putExtra("ezReload",list.get(position).getEzReload());
                intent.putExtra("cardStatus",list.get(position).getCardStatus());
                intent.putExtra("NRIC",list.get(position).getNric());
    			CardListAdapter.this.context.startActivity(intent);
            }
        });
        
        holder.changeRowStatus.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
            // The toast text uses the same captured position, for example "Image from row 3 was
            // pressed" for the fourth row.
            Toast.makeText(context, "Image from row "+ position +" was pressed" , 2000).show();
            }
        });
        

         Calendar rightNow = Calendar.getInstance();
        
         holder.cardName.setText(list.get(position).getName());
         holder.cardLastUpdate.setText("As at "+list.get(position).getLastUpdate());

         // The balance is joined to "S" with no space, unlike the transaction rows, which use "S
         // ".
         holder.cardBal.setText("S"+list.get(position).getCardBal());
         
         return view;
      }
	
}
