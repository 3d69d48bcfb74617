/*
 * Renders one row per card transaction from a private copy of the transaction list, and each row
 * chooses its labels by two string tests. The first test treats an amount containing "-" as a
 * debit and anything else as a credit. The second treats the autoreload amount as present when it
 * is non-blank and is neither "$0.00" nor contains "N.A". A present autoreload adds "Autoload/"
 * before the type and shows the autoreload amount beside the amount. Debits show the amount
 * wrapped as "(S …)" in red, credits get an "S " prefix, and type "AL Enable" keeps the raw
 * amount. Last, the date text is reparsed into a readable form.
 */
package com.priviro.my_talritix_mobile;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priviro.my_talritix_mobile.models.CardTransaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CardTransactionListAdapter extends ArrayAdapter<CardTransaction>{

	private final Context context;

	/**
	 * Copied from the constructor argument, and every field in getView is read from this copy by
	 * position.
	 */
	private ArrayList<CardTransaction> list;

	public CardTransactionListAdapter(Context context, int textViewResourceId,
			List<CardTransaction> cardTxnList) {
		super(context, textViewResourceId, cardTxnList);
		
		this.context = context;

		list = new ArrayList<CardTransaction>();
		list.addAll(cardTxnList);
	}
	
    static  class ViewHolder {
        TextView userDataTxn,typeTxn,amountTxn,dateTimeTxn;

        LinearLayout wahaha;
       
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.transaction_list_row, null);

        holder.userDataTxn = (TextView) view.findViewById(R.id.userDataTxn);
        holder.userDataTxn.setSelected(true);
        holder.userDataTxn.setEnabled(true);
        holder.userDataTxn.setFocusable(false);
        holder.typeTxn = (TextView) view.findViewById(R.id.typeTxn);
        holder.amountTxn = (TextView) view.findViewById(R.id.amountTxn);
        holder.dateTimeTxn = (TextView) view.findViewById(R.id.dateTimeTxn);
        // Collapses each run of whitespace, line breaks included, to one space, so "Top  up\n
        // card" shows as "Top up card".
        holder.userDataTxn.setText(list.get(position).getTxnUserData().toString().replaceAll("\\s+", " "));
        
        holder.amountTxn.setSelected(true);
        holder.amountTxn.setEnabled(true);
        holder.amountTxn.setFocusable(false);
        
        holder.typeTxn.setSelected(true);
        holder.typeTxn.setEnabled(true);
        holder.typeTxn.setFocusable(false);
			
////////////////////////check if it is debit, then amount red, autoreload amount green///////////
			
		if (list.get(position).getTxnAmount().toString().contains("-"))
        {

			// Debit side: a present autoreload amount changes the type label and the amount text,
			// and a blank one falls to the plain red display below.
			if(list.get(position).getTxnAutoReloadAmount().trim() != null && !list.get(position).getTxnAutoReloadAmount().trim().isEmpty()) //if autoreload amount is set
			{
				if (list.get(position).getTxnAutoReloadAmount().trim().equalsIgnoreCase("$0.00") || list.get(position).getTxnAutoReloadAmount().contains("N.A") )
				{
					// display without autoreload infos
					holder.typeTxn.setText(list.get(position).getTxnType());
					String amounTt;
					if (list.get(position).getTxnType().equals("AL Enable")){
						amounTt =  list.get(position).getTxnAmount();
					}else{
						// Turns the leading minus into an opening bracket. For example "-5.00"
						// becomes "(S 5.00", and the ")" added below closes it as "(S 5.00)".
						amounTt =  list.get(position).getTxnAmount().replace("-", "(S ");
					}
					holder.amountTxn.setText(amounTt + ")");

					holder.amountTxn.setTextColor(Color.RED);
				}
				
				else //if autoreload amount is not blank ,i.e. autoreload happened, display with autoreload info
				{
					// "Autoload/" marks debits where a non-zero autoreload amount was recorded.
					holder.typeTxn.setText("Autoload/"+list.get(position).getTxnType());
					
					String amounTt;
					if (list.get(position).getTxnType().equals("AL Enable")){
						amounTt =  list.get(position).getTxnAmount();
					}else{
						amounTt =  list.get(position).getTxnAmount().replace("-", "(S ");
					}
					
					// HTML lets one TextView hold two colours: six non-breaking spaces, then the
					// autoreload amount in green, then the debit in red. For example autoreload
					// "10.00" with amount "-5.00" renders "S 10.00/" in green followed by "(S
					// 5.00)" in red.
					String textss = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color=#378752>S "
							+list.get(position).getTxnAutoReloadAmount()+"/</font><font color=#FF0000>"+amounTt +")</font>";
					
					holder.amountTxn.setText(Html.fromHtml(textss));
				}
				

			}
			
			else
			{
				// A blank autoreload amount is shown the same way as one of "$0.00" or "N.A".
				holder.typeTxn.setText(list.get(position).getTxnType());
				String amounTt;
				if (list.get(position).getTxnType().equals("AL Enable")){
					amounTt =  list.get(position).getTxnAmount();
				}else{
					amounTt =  list.get(position).getTxnAmount().replace("-", "(S ");
				}
				holder.amountTxn.setText(amounTt + ")");

				holder.amountTxn.setTextColor(Color.RED);
			
			}
          
        }
        
        //end of check if it is debit
          
        else          
        {

			// Credit side: the same autoreload tests pick the label, but no colour is set here, so
			// the text keeps the layout's colour.
			if(list.get(position).getTxnAutoReloadAmount().trim() != null && !list.get(position).getTxnAutoReloadAmount().trim().isEmpty())
			{
				if (list.get(position).getTxnAutoReloadAmount().trim().equalsIgnoreCase("$0.00")  || list.get(position).getTxnAutoReloadAmount().contains("N.A")  )
				{
					// display without autoreload infos
					holder.typeTxn.setText(list.get(position).getTxnType());
					
					if (list.get(position).getTxnType().equals("AL Enable")){
						holder.amountTxn.setText(list.get(position).getTxnAmount());
					}else{
						holder.amountTxn.setText("S " +list.get(position).getTxnAmount());
					}

				}
				
				else //if autoreload amount is not blank ,i.e. autoreload happened, display with autoreload info
				{
					holder.typeTxn.setText("Autoload/"+list.get(position).getTxnType());
					
					if (list.get(position).getTxnType().equals("AL Enable")){
						// For "AL Enable" both amounts appear without the "S " prefix, for example
						// "10.00/5.00".
						holder.amountTxn.setText(list.get(position).getTxnAutoReloadAmount()+"/"+list.get(position).getTxnAmount());
					}else{
						// Otherwise each amount gets its own prefix, for example "S 10.00/S 5.00".
						holder.amountTxn.setText("S " +list.get(position).getTxnAutoReloadAmount()+"/S "+list.get(position).getTxnAmount());
					}
					
				}
				

			}
			
			else
			{
				holder.typeTxn.setText(list.get(position).getTxnType());
				if (list.get(position).getTxnType().equals("AL Enable")){
					holder.amountTxn.setText(list.get(position).getTxnAmount());
				}else{
					holder.amountTxn.setText("S " +list.get(position).getTxnAmount());
				}
					
			}
    	
        }
        //end of display details when it is credit///////////////////////////////////////
        
	    String date = list.get(position).getTxnDateTime();
        
	    // The stored text must match day/month/year with a 24-hour time and seconds, or parsing
	    // fails.
	    SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
	    
	    Date testDate = null;
	      
	    try
	    {

	      // A parse failure is caught and only printed, leaving testDate null so the raw text is
	      // shown instead.
	      testDate = sdf.parse(date);
	    }
	    catch(Exception ex)
	    {
	      ex.printStackTrace();
	    }
	    
	    // Output uses the English month abbreviation and a 12-hour clock with an AM/PM marker and
	    // no seconds, so 14:07:09 becomes 02:07PM.
	    SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy, hh:mma", java.util.Locale.ENGLISH);
	    
	    // fall back to the raw text when the date could not be parsed
	    String newFormat = testDate != null ? formatter.format(testDate) : date;
	    holder.dateTimeTxn.setText(newFormat);
                
        return view;

      }
	
}
