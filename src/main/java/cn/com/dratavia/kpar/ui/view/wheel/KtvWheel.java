/*
 * Lets the user pick a KTV and one of its rooms from two linked wheels, fed by the list passed to
 * setKtvs, which must be set before init runs. Choosing a KTV rebuilds the room wheel from that
 * KTV's rooms, creating the wheel on first use. Any change refreshes the button, and getKtvId and
 * getRoomId read the ids at the current positions.
 */
package cn.com.dratavia.kpar.ui.view.wheel;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.com.dratavia.kpar.model.Ktv;
import cn.com.dratavia.kpar.model.Room;
import cn.com.dratavia.kpar.ui.view.wheelview.WheelView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.TextUtils;

import java.util.List;

public class KtvWheel extends Wheel {

	private String[] ktvArray;
	private MyWheelView ktvWv;
	private Button ktvBt;
	private int lastKtvIndex = -1;
	protected String[] roomArray;
	private MyWheelView roomWv;
	private List<Ktv> list;
	private View ktvWvView;
	private View roomWvView;

	public KtvWheel(RelativeLayout rl, Button ktvBt) {
		super(rl);
		this.ktvBt = ktvBt;
		ktvWvView = rl.findViewById(R.id.ktvWv);
		roomWvView = rl.findViewById(R.id.roomWv);
	}

	@Override
	protected void init() {
		super.init();
		ktvArray = getKtvArray();
		ktvWv = new MyWheelView(ktvWvView, false,
				showItemNum, itemHeight, ktvArray, new WheelView.OnItemChangeListener() {

					@Override
					public void onItemChange(int currentIndex, String currentItem) {

						// Rooms are rebuilt only when the selected KTV changes. lastKtvIndex
						// starts at -1, so the first report always builds them, and a rebuilt list
						// is reset to its first room.
						if (lastKtvIndex != currentIndex) {
							lastKtvIndex = currentIndex;
							Ktv ktv = list.get(currentIndex);
							roomArray = getRoomArray(ktv.getKtvId());
							if (roomWv == null) {
								roomWv = getRomWheelView();
							} else {
								roomWv.setItems(roomArray);
								roomWv.setCurrent(0);
							}
						}

						updateKtvTv();
					}
				});
	}

	private MyWheelView getRomWheelView() {
		return new MyWheelView(roomWvView, false,
				showItemNum, itemHeight, roomArray, new WheelView.OnItemChangeListener() {

					@Override
					public void onItemChange(int currentIndex, String currentItem) {
						updateKtvTv();
					}
				});
	}

	protected void updateKtvTv() {
		int ktvIndex = 0;
		if (ktvWv != null) {
			ktvIndex = ktvWv.getCurrentIndex();
		}
		int roomIndex = 0;
		if (roomWv != null) {
			roomIndex = roomWv.getCurrentIndex();
		}
		String ktvStr = ktvArray == null ? null : ktvArray[ktvIndex];
		// The index check covers a room wheel still pointing past the end of a shorter room list,
		// and the null check covers a missing one.
		String roomStr = roomArray == null || roomIndex >= roomArray.length ? null : roomArray[roomIndex];
		updateKtvTv(ktvStr, roomStr);
	}

	protected void updateKtvTv(String ktvStr, String roomStr) {
		if (ktvBt != null) {
			// The button switches to the pressed icon once both names are non-blank; nothing here
			// switches it back.
			if (TextUtils.isNotBlank(ktvStr) && TextUtils.isNotBlank(roomStr)) {
				ktvBt.setBackgroundResource(R.drawable.icon_create_party_loc_press);
			}

		}
	}

	private String[] getRoomArray(String ktvId) {
		for (int i = 0; i < CollectionUtils.size(list); i++) {
			Ktv ktv = list.get(i);
			if (ktv.getKtvId().equals(ktvId)) {
				List<Room> rooms = ktv.getRooms();
				String[] roomArray = new String[CollectionUtils.size(rooms)];
				for (int j = 0; j < roomArray.length; j++) {
					roomArray[j] = rooms.get(j).getRoomCode();
				}
				return roomArray;
			}
		}
		// Returns null when no KTV in the list has this id.
		return null;
	}

	private String[] getKtvArray() {
		String[] ktvArray = new String[CollectionUtils.size(list)];
		for (int i = 0; i < ktvArray.length; i++) {
			ktvArray[i] = list.get(i).getKtvName();
		}
		return ktvArray;
	}

	public void setKtvs(List<Ktv> list) {
		this.list = list;
	}

	public String getKtvId() {
		// Any failure, such as the list or wheel not yet set or an index out of range, is
		// swallowed and yields null; getRoomId works the same way.
		try {
			return list.get(ktvWv.getCurrentIndex()).getKtvId();
		} catch (Exception e) {

		}

		return null;
	}

	public String getRoomId() {
		try {
			return list.get(ktvWv.getCurrentIndex()).getRooms()
					.get(roomWv.getCurrentIndex()).getRoomId();
		} catch (Exception e) {

		}

		return null;
	}
}
