/*
 * Wraps one property store of descriptors, fixed at construction and exposed through a getter.
 */
package unnamed;

/**
 * Holds a property store.
 */
public final class ItemHolder {

	private final PropertyStore<PropertyDescriptor> items;

	public ItemHolder(PropertyStore<PropertyDescriptor> items) {
		super();
		this.items = items;
	}

	public final PropertyStore<PropertyDescriptor> getItems() {
		return items;
	}
}
