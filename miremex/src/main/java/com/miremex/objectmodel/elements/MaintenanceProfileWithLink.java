package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.units.IUnitEnum;

/**
 * A value that links to a maintenance profile, held by its name. Its code is that name.
 */
public class MaintenanceProfileWithLink extends AbstractModelElement implements OMMaintenanceProfileWithLink {

	private String maintenanceProfile;

	public MaintenanceProfileWithLink() {
		super();
	}

	@Override
	public String getCode() {
		return maintenanceProfile == null ? "" : maintenanceProfile;
	}

	/**
	 * @return {@code true} while no profile is linked
	 */
	@Override
	public boolean isEmpty() {
		return getCode().isEmpty();
	}

	@Override
	public <U extends IUnitEnum> CodeUnitValue<U> toUnitValue(U unit) {
		return new CodeUnitValue<>(getCode(), unit);
	}

	@Override
	public String getMaintenanceProfile() {
		return maintenanceProfile;
	}

	@Override
	public void setMaintenanceProfile(String maintenanceProfile) {
		String old = this.maintenanceProfile;
		this.maintenanceProfile = maintenanceProfile;
		firePropertyChange("Maintenance Profile", old, maintenanceProfile);
	}
}
