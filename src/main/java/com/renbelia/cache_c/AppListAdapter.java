/*
 * Backs a list view with app entries stored as Maps under the keys AppName, AppIcon, AppSize,
 * AppSizeValue and AppPackageName. The adapter keeps two lists. items is the caller's list, which
 * is shown and changed in place. allItems is a copy taken at construction and acts as the source
 * for filtering. filter rebuilds items from allItems and then applies the current sort, and every
 * change ends with notifyDataSetChanged.
 */
package com.renbelia.cache_c;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppListAdapter extends BaseAdapter {
		
		/**
		 * This is the same list object the constructor receives, so clearing, filtering and
		 * removals change the caller's list too.
		 */
		List items = null;
		/**
		 * clearItems does not touch this copy, so a later filter call brings the cleared entries
		 * back.
		 */
		List allItems = null;
		
		private LayoutInflater inflater = null;
		
		/**
		 * A value of -1 leaves entries in their given order, because sortItems returns early for
		 * any value of -1 or below.
		 */
		private int sortType = -1;
		private String filterText = "";
		
		int itemLayout;
		Context context;
		
		public AppListAdapter(Activity activity, List items, int itemLayout){
			this.items = items;
			allItems = new ArrayList();
			allItems.addAll(this.items);
			this.itemLayout = itemLayout;
			
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			context = activity;

		}
		
		private void swap(List list, int i, int j){
			Object tmp = list.get(i);
			list.set(i, list.get(j));
			list.set(j, tmp);
		}
		
		
		// sort types: 0 size descending, 1 size ascending, 2 name ascending, 3 name descending
		private boolean isOutOfOrder(Map first, Map second){
			// The method returns true when first should be placed after second. For types 3 and 0
			// the comparison is negated, so equal names or sizes also return true. Any other type
			// returns false.
			boolean ret = false;
			if (sortType == 3
					|| sortType == 2){
				ret =((String) first.get("AppName")).compareToIgnoreCase(
						(String) second.get("AppName")
								)>0;
				
				if (sortType == 3){
					ret = !ret;
				}
			}
			else if (sortType == 0
					|| sortType == 1 ){
				ret =((Long) first.get("AppSizeValue")).longValue()>
				((Long) second.get("AppSizeValue")).longValue();
				if (sortType == 0){
					ret = !ret;
				}
			}
			return ret;
		}
		
		private void sortItems(){
			if (sortType<=-1){
				return;
			}
			// This is a bubble sort over items only. Each pass walks from the end down to i and
			// carries the entry that belongs at position i to the front. For example, with sizes
			// [5,9,2] and type 0, the pair 9,2 stays, 5,9 swaps, and the list becomes [9,5,2].
			for (int i = 0; i<items.size()-1; i++){
				for (int j = items.size()-2; j>=i; j--){
					if (isOutOfOrder( (Map)items.get(j), ((Map)items.get(j+1)))) {
						swap(items, j, j+1);
					}
				}
			}	
		}
		
		public void clearItems(){
			items.clear();
			notifyDataSetChanged();
		}
		public void setSortType(int type){
			// Passing the current type again changes nothing and skips the re-sort.
			if (sortType!=type){
				sortType = type;
				sortItems();
				notifyDataSetChanged();
			}
		}
		
		
		public void filter(String text){
			items.clear();
			items.addAll(allItems);
			// Matching is a case-insensitive substring test, so empty text keeps every entry. The
			// loop walks backwards so that removals do not shift entries it has yet to check.
			for (int i = items.size()-1; i>=0;i--){
				String name = (String)((Map)items.get(i)).get("AppName");
				if (!name.toLowerCase().contains(text.toLowerCase())){
					items.remove(i);
				}
			}
			sortItems();
			notifyDataSetChanged();
			filterText = text;
			
		}

		public int getSortType(){
			return sortType;
		}
		
		/**
		 * Only the first entry whose package matches is removed from each list.
		 */
		public void removePackage(String pack){
			for (int i = 0; i<items.size(); i++){
				if (((String)((Map)items.get(i)).get("AppPackageName")).equals(pack)){
					items.remove(i);
					break;
				}
			}
			for (int i = 0; i<allItems.size(); i++){
				if (((String)((Map)allItems.get(i)).get("AppPackageName")).equals(pack)){
					allItems.remove(i);
					break;
				}
			}
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			View vi = convertView;
			// A recycled row view is reused; a new one is inflated only when none is passed in.
			if(convertView==null)
				vi = inflater.inflate(itemLayout, null);

			TextView title = (TextView)vi.findViewById(R.id.app_title); // title
	        ImageView iconImg = (ImageView)vi.findViewById(R.id.app_icon);
	        TextView sizeTxt = (TextView) vi.findViewById(R.id.app_size);
	        TextView modifiTxt = (TextView) vi.findViewById(R.id.app_modifi); 
	        
	        title.setText((String) ((Map)items.get(position)).get("AppName"));
            iconImg.setImageDrawable((Drawable) ((Map)items.get(position)).get("AppIcon"));
            sizeTxt.setText((String) ((Map)items.get(position)).get("AppSize"));
            long cacheSizeValue =((Long) ((Map)items.get(position)).get("AppSizeValue")).longValue();

            modifiTxt.setText("Cache Size:");
            // The label and size colours follow AppSizeValue: at or above 500*1024 uses the first
            // colour, at or above 50*1024 the second, and anything below that the third.
            if(cacheSizeValue>=500*1024) { 
                modifiTxt.setTextColor(0xFFD0544A);
                sizeTxt.setTextColor(0xFFD0544A);
            }else if (cacheSizeValue>=50*1024) {
            	modifiTxt.setTextColor(0xFFD0A646);
                sizeTxt.setTextColor(0xFFD0A646);
            }else  {
                modifiTxt.setTextColor(0xFF62B43F);
                sizeTxt.setTextColor(0xFF62B43F);        	
            }
      
            return vi;
		}

	}
