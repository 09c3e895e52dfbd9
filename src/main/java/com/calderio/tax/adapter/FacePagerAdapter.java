/*
 * Pages a list of prebuilt views for the emoji pager. The View-based instantiateItem adds the page
 * view at index 0 and reports it to VFaceViewPager through bindPage; the matching destroyItem
 * removes it. The object returned for a page is the view itself, which isViewFromObject compares
 * by identity. The remaining overrides defer to PagerAdapter.
 */
package com.calderio.tax.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.calderio.tax.info.views.VFaceViewPager;

import java.util.List;

public final class FacePagerAdapter extends PagerAdapter {

	private List faceLists;
	private VFaceViewPager viewPager;
	
	public FacePagerAdapter(List faceLists, VFaceViewPager viewPager) {
		this.faceLists = faceLists;
		this.viewPager = viewPager;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return (faceLists != null)?faceLists.size():0;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return super.getPageTitle(position);
	}
 
	@Override
	public Object instantiateItem(View container, int position) {
		
		((ViewPager)container).addView((View) faceLists.get(position),0);
		// bindPage receives the page object and its index after the view is attached.
		viewPager.bindPage(faceLists.get(position), position);

		return faceLists.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		return super.instantiateItem(container, position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		super.destroyItem(container, position, object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Parcelable saveState() {
		
		return super.saveState();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View) faceLists.get(position));
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
	}
	
}
