package com.calderio.tax.adapter;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.calderio.tax.info.views.VFaceViewPager;

import java.util.List;

public final class FacePagerAdapter extends android.support.v4.view.i {

	private List faceLists;
	private VFaceViewPager viewPager;
	
	public FacePagerAdapter(List faceLists, VFaceViewPager viewPager) {
		this.faceLists = faceLists;
		this.viewPager = viewPager;
	}

	@Override
	public int a() {
		return (faceLists != null)?faceLists.size():0;
	}

	@Override
	public int a(Object object) {
		return super.a(object);
	}

	@Override
	public CharSequence a(int position) {
		return super.a(position);
	}
 
	@Override
	public Object a(View container, int position) {
		
		((ViewPager)container).addView((View) faceLists.get(position),0);
		viewPager.bindPage(faceLists.get(position), position);

		return faceLists.get(position);
	}

	@Override
	public Object a(ViewGroup container, int position) {
		
		return super.a(container, position);
	}

	@Override
	public void a(ViewGroup container, int position, Object object) {
		
		super.a(container, position, object);
	}

	@Override
	public boolean a(View view, Object object) {
		return view == object;
	}

	@Override
	public Parcelable b() {
		
		return super.b();
	}

	@Override
	public void b(View container, int position) {
		((ViewPager)container).removeView((View) faceLists.get(position));
	}

	@Override
	public void b_() {
		super.b_();
		
	}
	
}
