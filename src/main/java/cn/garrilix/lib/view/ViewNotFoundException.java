package cn.garrilix.lib.view;

import android.view.View;

public final class ViewNotFoundException extends Exception
{
	private static final long serialVersionUID = 3174318053259914455L;

	/**
	 * Creates a ViewNotFoundException with the detailed message.
	 */
	public ViewNotFoundException( )
	{
		super( "The parent view is null." );
	}

	/**
	 * Creates a ViewNotFoundException with the detailed message.
	 * 
	 * @param id
	 *            The id of the view that's not found.
	 * @param parentView
	 *            The parent view to search the child.
	 */
	public ViewNotFoundException( int id, View parentView )
	{
		// %x prints the id in hex (255 shows as ff); parentView is formatted through its toString.
		super( String.format( "View ID %x is not found in parent view %s", id,
				parentView ) );
	}
}
