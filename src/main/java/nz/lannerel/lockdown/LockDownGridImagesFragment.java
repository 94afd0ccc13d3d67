/*
 * Fills a grid with pictures belonging to the lockdown id kept in preferences. On view creation it
 * requests the list behind a progress dialog, while the refresh button sends the same request with
 * only a toast. A successful reply replaces alImages and notifies the adapter, which loads each
 * picture from the server's lockdown image path. Tapping a cell opens LockDownImageDetailFragment
 * with that picture's name and UTC time. The exit button hands off to the activity's back
 * handling.
 */
package nz.lannerel.lockdown;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import nz.lannerel.lockdown.utils.GeneralFunctions;
import nz.lannerel.lockdown.utils.PrefsManager;
import nz.lannerel.lockdown.utils.TransparentProgressDialog;
import nz.lannerel.lockdown.utils.Utility;
import nz.lannerel.lockdown.web.api.RestClient;
import nz.lannerel.lockdown.web.pojos.PojoGetImages;
import nz.lannerel.lockdown.web.pojos.PojoImagesData;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class LockDownGridImagesFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	View							createdView;
	ImageButton						exitbutton;
	Button							btn_refresh;
	LayoutInflater					inflater;

	GridView						grid_view;
	private TransparentProgressDialog	dialog;
	/**
	 * Single list shared by the adapter and the click handler; grid positions index straight into
	 * it.
	 */
	ArrayList<PojoImagesData>		alImages	= new ArrayList<PojoImagesData>();
	GridAdpater						adpater;
	PojoImagesData					mPojoImagesData = null;
	PrefsManager					mPrefsManger;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.inflater = inflater;
		createdView = inflater.inflate(R.layout.lock_down_grid_images, container, false);
		// init must run before makingApiHit, because the request path uses the dialog, the prefs
		// manager and the adapter created there.
		init();
		makingApiHit(false);
		allClickListeners();
		return createdView;
	}

	private void init()
	{
		mPrefsManger = new PrefsManager(getActivity());
		exitbutton = (ImageButton) createdView.findViewById(R.id.exitbutton);
		btn_refresh = (Button) createdView.findViewById(R.id.btn_refresh);
		grid_view = (GridView) createdView.findViewById(R.id.grid_view);
		dialog = new TransparentProgressDialog( getActivity());
		adpater = new GridAdpater();
		grid_view.setAdapter(adpater);

	}

	private void allClickListeners()
	{
		exitbutton.setOnClickListener(this);
		grid_view.setOnItemClickListener(this);
		btn_refresh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_refresh:
			makingApiHit(true);
			break;
		case R.id.exitbutton:

			getActivity().onBackPressed();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Bundle mBundle = new Bundle();
		// The keys "Image" and "time" must match the ones LockDownImageDetailFragment reads from
		// its arguments.
		mBundle.putString("Image", alImages.get(position).getImage_name());
		mBundle.putString("time", alImages.get(position).getUtc_time());
		Fragment mFragment = new LockDownImageDetailFragment();
		mFragment.setArguments(mBundle);
		Utility.replaceFragment(getActivity(), mFragment, true);

	}

	/**
	 * When flag is true (refresh), a toast is shown instead of the dialog; when false (first
	 * load), the blocking dialog is shown. Every outcome dismisses the dialog if it is showing.
	 */
	private void makingApiHit(boolean flag)
	{

		try
		{
			if (Utility.isNetworkAvailable(getActivity()))
			{
				if(flag)
				{
					GeneralFunctions.showToastCenter(getActivity(), "Fetching Pictures...");
				}else
				{
					dialog.show();
				}
			
				
				MultipartTypedOutput data = new MultipartTypedOutput();
				data.addPart("lockdown_id", new TypedString(mPrefsManger.getLockdownId()));
				
				RestClient.get().imageListing(data, new Callback<PojoGetImages>()
						{
					@Override
					public void failure(RetrofitError error)
					{
						if (dialog != null && dialog.isShowing())
						{
							dialog.dismiss();
						}
						GeneralFunctions.showToastCenter(getActivity(), "Pictures not loaded");
					}

					@Override
					public void success(PojoGetImages pojoObject, Response response)
					{
						// An unsuccessful reply leaves the previously loaded pictures in the grid
						// and only shows a toast.
						if (pojoObject.success)
						{
							if (dialog != null && dialog.isShowing())
							{
								dialog.dismiss();
							}

							try
							{
								// Clearing first makes the grid mirror the latest reply instead of
								// appending duplicates on every refresh.
								alImages.clear();
								alImages.addAll(pojoObject.getData());
								adpater.notifyDataSetChanged();
							} catch (Exception e)
							{
								e.printStackTrace();
							}

						} else
						{
							if (dialog != null && dialog.isShowing())
							{
								dialog.dismiss();
							}
							GeneralFunctions.showToastCenter(getActivity(),"There are no pictures");
							
						}

					}
				});

			} else
			{
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
				GeneralFunctions.showToastCenter(getActivity(), "no internet connection");
			}

		} catch (Exception e)
		{
			// dialog is not null here, because init creates it before any request is made.
			if (dialog.isShowing())
			{
				dialog.dismiss();
			}
			e.printStackTrace();
		}

	}

	/**
	 * Reads alImages directly; the click handler also uses the list by position, so getItem and
	 * getItemId are not relied on here.
	 */
	private class GridAdpater extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return alImages.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			ViewHolder holder;

			// New cells inflate the layout and cache their ImageView in a ViewHolder tag; recycled
			// cells reuse that holder, avoiding repeated lookups while scrolling.
			if (convertView == null)
			{

				convertView = inflater.inflate(R.layout.lockdown_image_layout, null);
				holder = new ViewHolder();

				holder.gridimage = (ImageView) convertView.findViewById(R.id.gridimage);

				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();

			}

			// The URL is server() + "/admin/lockdown_images/" + image name, so a name "a.jpg"
			// loads server() + "/admin/lockdown_images/a.jpg".
			ImageLoader.getInstance().displayImage(RestClient.server() + "/admin/lockdown_images/" + alImages.get(position).getImage_name(), holder.gridimage, Utility.setDisplayOptions());
			return convertView;
		}

		class ViewHolder
		{
			ImageView gridimage;
		}

	}
}
