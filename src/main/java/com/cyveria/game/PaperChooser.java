/*
 * Supplies PagedCarousel with paper cards. The count, the start page and the stored selection all
 * go through Paper's static index, and the lock test reads each entry's locked flag.
 */
package com.cyveria.game;

/**
 * Carousel over Paper entries; paging reads and writes Paper's current index.
 */
public class PaperChooser extends PagedCarousel
{
	private static PaperChooser instance;

	// region singleton

	public static PaperChooser getInstance()
	{
		// Created on first use and shared afterwards.
		if (instance == null)
			instance = new PaperChooser();
		return instance;
	}

	// endregion

	// region PagedCarousel API

	@Override
	protected ChooserRenderer createPageView()
	{
		return new PaperCardRenderer();
	}

	@Override
	protected int getPageCount()
	{
		return Paper.count();
	}

	@Override
	protected int getStartPage()
	{
		return Paper.getCurrentIndex();
	}

	@Override
	protected void setPageIndex(int index)
	{
		Paper.setCurrentIndex(index);
	}

	@Override
	protected boolean isPageLocked(int index)
	{
		// Paper.get receives a carousel index, so the index must lie in 0..Paper.count()-1.
		return Paper.get(index).locked;
	}

	// endregion

}
