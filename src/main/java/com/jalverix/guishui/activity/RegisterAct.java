/*
 * Hosts the registration or password screen as a tab bar over a view pager. Callers build the
 * launch intent with createIntent, and onCreate reads the isRegister flag (true when the extra is
 * absent) and an optional phoneNum from it. initViews must run before setupViewPager, because it
 * looks up the pager and tab bar that setupViewPager fills. setupViewPager passes both values on
 * to a single RegPersonFragment through its arguments bundle. The inner adapter serves that
 * fragment and its title from two parallel lists.
 */
package com.jalverix.guishui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.base.BaseActivity;
import com.jalverix.guishui.fragment.RegPersonFragment;

import java.util.ArrayList;
import java.util.List;

public class RegisterAct extends BaseActivity {
	protected ViewPager viewPager;
	protected TabLayout tabLayout;
	private boolean isRegister;
	private String phoneNum;
	
	/**
	 * This overload leaves phoneNum out, so onCreate reads it back as null.
	 */
	public static Intent createIntent(Context context,boolean isRegister){
		Intent intent = new Intent(context,RegisterAct.class);
		intent.putExtra("isRegister", isRegister);
		return intent;
	}
	public static Intent createIntent(Context context,boolean isRegister, String phoneNum){
		Intent intent = new Intent(context,RegisterAct.class);
		intent.putExtra("isRegister", isRegister);
		intent.putExtra("phoneNum", phoneNum);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register);
		
		isRegister = getIntent().getBooleanExtra("isRegister", true);
		phoneNum = getIntent().getStringExtra("phoneNum");
		initViews();
		
        setupViewPager();
	}
	
	
	protected void setupViewPager() {  
	    Bundle bundle = new Bundle();    
	    bundle.putBoolean("isRegister", isRegister);
	    bundle.putString("phoneNum", phoneNum);
	    
	    RegPersonFragment personFragment = new RegPersonFragment();
	    personFragment.setArguments(bundle);
	    
    	RegisterPagerAdapter adapter = new RegisterPagerAdapter(getSupportFragmentManager());
     
    	adapter.addFragment(personFragment, "个人账户");
    	
    	// setupWithViewPager rebuilds the tab bar from the adapter, so the shown tab titles come
    	// from the titles given to addFragment.
    	viewPager.setAdapter(adapter);
    	tabLayout.setupWithViewPager(viewPager); 
	}
	
	protected void initViews(){
		tabLayout = findViewById(R.id.tablayout);
		tabLayout.addTab(tabLayout.newTab().setText("个人账户"));
		tabLayout.addTab(tabLayout.newTab().setText("企业账户"));
		viewPager = findViewById(R.id.viewPage);
		
		
		if(isRegister){
			setTitle(R.string.title_register);
		}else{
			setTitle(R.string.title_psw);
		}
	}
	
	
	public class RegisterPagerAdapter extends FragmentPagerAdapter {
	    private final List<Fragment> fragments = new ArrayList<>();  
	    private final List<String> titles = new ArrayList<>();  
	  
	    public RegisterPagerAdapter(FragmentManager fm) {  
	        super(fm);  
	    }  
	  
	    /**
	     * Appends to both lists together, so index i in fragments always matches title i in
	     * titles; getCount reads only the fragment list.
	     */
	    public void addFragment(Fragment fragment, String fragmentTitle) {  
	        fragments.add(fragment);  
	        titles.add(fragmentTitle);  
	    }  
	  
	    @Override  
	    public Fragment getItem(int position) {  
	        return fragments.get(position);  
	    }  
	  
	    @Override  
	    public CharSequence getPageTitle(int position) {  
	        return titles.get(position);  
	    }  
	  
	    @Override  
	    public int getCount() {  
	        return fragments.size();  
	    }  
	}  
}
