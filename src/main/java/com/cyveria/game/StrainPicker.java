/*
 * A lazily created singleton carousel whose pages map one-to-one onto registry indexes. It opens
 * on the selected strain, writes each page change back as the selection, and asks each strain
 * whether it is locked.
 */
package com.cyveria.game;

/**
 Picker for choosing a strain, backed by the Strain registry.
 */
public class StrainPicker extends PagedCarousel {
	private static StrainPicker instance;

	public static StrainPicker getInstance() {
		if (instance == null) instance = new StrainPicker();
		return instance;
	}

	@Override
	protected ChooserRenderer createPageView() { return new StrainItemView(); }

	@Override
	protected int getPageCount() { return Strain.getCount(); }

	@Override
	protected int getStartPage() { return Strain.getSelectedIndex(); }

	@Override
	protected void setPageIndex(int index) { Strain.setSelectedIndex(index); }

	@Override
	protected boolean isPageLocked(int index) { return Strain.getStrain(index).locked; }
}
