/*
 * Empty abstract layer over CoreBaseAdapter; every list adapter shown here extends it.
 */
package cn.com.dratavia.kpar.ui.base;

import com.bravonix.aframe.core.ui.base.CoreBaseAdapter;

public abstract class BaseAdapter extends CoreBaseAdapter {


}
