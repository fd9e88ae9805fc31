/*
 * Keeps one final reference to each component view of the navigation screen, so callers reach them
 * without repeated lookups. The static inflate method builds the tree from R.layout.view_navi,
 * attaches it to the given parent, then resolves thirty-four child views by ID in a fixed order
 * and passes them, with the root, to the constructor. The first ID that cannot be found stops the
 * walk and becomes a NullPointerException naming that resource. When built by inflate, every field
 * is non-null and getRoot returns the same ConstraintLayout that was attached.
 */
package com.brisavik.knsdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brisavik.knsdk.R;
import com.brisavik.knsdk.ui.component.KNComponentAccidentView;
import com.brisavik.knsdk.ui.component.KNComponentAroundMenuView;
import com.brisavik.knsdk.ui.component.KNComponentBottomMenuView;
import com.brisavik.knsdk.ui.component.KNComponentBottomView;
import com.brisavik.knsdk.ui.component.KNComponentCompassView;
import com.brisavik.knsdk.ui.component.KNComponentCurDirectionPopupView;
import com.brisavik.knsdk.ui.component.KNComponentCurDirectionView;
import com.brisavik.knsdk.ui.component.KNComponentCurPositionView;
import com.brisavik.knsdk.ui.component.KNComponentEmergencyView;
import com.brisavik.knsdk.ui.component.KNComponentHighwayInfoView;
import com.brisavik.knsdk.ui.component.KNComponentHighwayModeBgView;
import com.brisavik.knsdk.ui.component.KNComponentHighwayModeView;
import com.brisavik.knsdk.ui.component.KNComponentInfoView;
import com.brisavik.knsdk.ui.component.KNComponentMapAroundPinListView;
import com.brisavik.knsdk.ui.component.KNComponentMapCameraModeView;
import com.brisavik.knsdk.ui.component.KNComponentMapView;
import com.brisavik.knsdk.ui.component.KNComponentNextDirectionView;
import com.brisavik.knsdk.ui.component.KNComponentOverSpeedView;
import com.brisavik.knsdk.ui.component.KNComponentParkingLotFloorView;
import com.brisavik.knsdk.ui.component.KNComponentPopupInfoView;
import com.brisavik.knsdk.ui.component.KNComponentRouteInfoView;
import com.brisavik.knsdk.ui.component.KNComponentSectionInfoView;
import com.brisavik.knsdk.ui.component.KNComponentSignView;
import com.brisavik.knsdk.ui.component.KNComponentSimulDriveCloseView;
import com.brisavik.knsdk.ui.component.KNComponentSimulDriveView;
import com.brisavik.knsdk.ui.component.KNComponentSpeedView;
import com.brisavik.knsdk.ui.component.KNComponentTrafficLightView;
import com.brisavik.knsdk.ui.component.KNComponentTrafficView;
import com.brisavik.knsdk.ui.component.KNComponentYugoView;
import com.brisavik.knsdk.ui.component.KNComponentZoomView;
import com.brisavik.knsdk.ui.component.KNDriveLaneView;
import com.brisavik.knsdk.ui.drive.KNDriveHipassInfoView;
import com.brisavik.knsdk.ui.view.KNCustomToastView;

public final class NaviBinding implements ViewBinding {
  /**
   * Root of the inflated layout and the view that inflate attached to the parent; getRoot returns
   * it unchanged.
   */
  public final ConstraintLayout rootView;

  public final KNComponentAccidentView accident;

  public final KNComponentAroundMenuView aroundMenu;

  public final KNComponentBottomView bottom;

  public final KNComponentBottomMenuView bottomMenu;

  public final KNComponentCompassView compass;

  public final KNComponentCurDirectionView curDirection;

  public final KNComponentCurDirectionPopupView curDirectionPopup;

  public final KNComponentCurPositionView curPosition;

  public final KNCustomToastView customToast;

  public final KNComponentEmergencyView emergency;

  public final KNComponentHighwayInfoView highwayInfo;

  public final KNComponentHighwayModeView highwayMode;

  public final KNComponentHighwayModeBgView highwayModeBg;

  public final KNDriveHipassInfoView hipassInfo;

  public final KNComponentInfoView info;

  public final KNDriveLaneView lane;

  public final KNComponentMapView map;

  public final KNComponentMapAroundPinListView mapAroundPinList;

  public final KNComponentMapCameraModeView mapCameraMode;

  public final KNComponentNextDirectionView nextDirection;

  public final KNComponentOverSpeedView overSpeed;

  public final KNComponentParkingLotFloorView parkingLotFloor;

  public final KNComponentPopupInfoView popupInfo;

  public final KNComponentRouteInfoView routeInfo;

  public final KNComponentSectionInfoView sectionInfo;

  /**
   * signFirst and signSecond share the KNComponentSignView type and are told apart only by their
   * IDs, component_sign_first and component_sign_second, so swapping those IDs in the layout swaps
   * which field receives which view.
   */
  public final KNComponentSignView signFirst;

  public final KNComponentSignView signSecond;

  public final KNComponentSimulDriveCloseView simulDriveClose;

  public final KNComponentSimulDriveView simulDrive;

  public final KNComponentSpeedView speed;

  public final KNComponentTrafficView traffic;

  public final KNComponentTrafficLightView trafficLight;

  public final KNComponentYugoView yugo;

  public final KNComponentZoomView zoom;

  /**
   * Stores the given references as they are, with no null checks; only inflate guarantees that
   * they are all present and come from one tree. Arguments are positional and two share the
   * KNComponentSignView type, so signFirst and signSecond can be transposed at a call site without
   * any compile error.
   */
  public NaviBinding(ConstraintLayout rootView,
      KNComponentAccidentView accident, KNComponentAroundMenuView aroundMenu,
      KNComponentBottomView bottom, KNComponentBottomMenuView bottomMenu,
      KNComponentCompassView compass, KNComponentCurDirectionView curDirection,
      KNComponentCurDirectionPopupView curDirectionPopup,
      KNComponentCurPositionView curPosition, KNCustomToastView customToast,
      KNComponentEmergencyView emergency, KNComponentHighwayInfoView highwayInfo,
      KNComponentHighwayModeView highwayMode,
      KNComponentHighwayModeBgView highwayModeBg, KNDriveHipassInfoView hipassInfo,
      KNComponentInfoView info, KNDriveLaneView lane,
      KNComponentMapView map, KNComponentMapAroundPinListView mapAroundPinList,
      KNComponentMapCameraModeView mapCameraMode,
      KNComponentNextDirectionView nextDirection,
      KNComponentOverSpeedView overSpeed,
      KNComponentParkingLotFloorView parkingLotFloor,
      KNComponentPopupInfoView popupInfo, KNComponentRouteInfoView routeInfo,
      KNComponentSectionInfoView sectionInfo, KNComponentSignView signFirst,
      KNComponentSignView signSecond,
      KNComponentSimulDriveCloseView simulDriveClose,
      KNComponentSimulDriveView simulDrive, KNComponentSpeedView speed,
      KNComponentTrafficView traffic, KNComponentTrafficLightView trafficLight,
      KNComponentYugoView yugo, KNComponentZoomView zoom) {
    // Plain assignments only; the constructor does no layout work and never touches the view
    // hierarchy.
    this.rootView = rootView;
    this.accident = accident;
    this.aroundMenu = aroundMenu;
    this.bottom = bottom;
    this.bottomMenu = bottomMenu;
    this.compass = compass;
    this.curDirection = curDirection;
    this.curDirectionPopup = curDirectionPopup;
    this.curPosition = curPosition;
    this.customToast = customToast;
    this.emergency = emergency;
    this.highwayInfo = highwayInfo;
    this.highwayMode = highwayMode;
    this.highwayModeBg = highwayModeBg;
    this.hipassInfo = hipassInfo;
    this.info = info;
    this.lane = lane;
    this.map = map;
    this.mapAroundPinList = mapAroundPinList;
    this.mapCameraMode = mapCameraMode;
    this.nextDirection = nextDirection;
    this.overSpeed = overSpeed;
    this.parkingLotFloor = parkingLotFloor;
    this.popupInfo = popupInfo;
    this.routeInfo = routeInfo;
    this.sectionInfo = sectionInfo;
    this.signFirst = signFirst;
    this.signSecond = signSecond;
    this.simulDriveClose = simulDriveClose;
    this.simulDrive = simulDrive;
    this.speed = speed;
    this.traffic = traffic;
    this.trafficLight = trafficLight;
    this.yugo = yugo;
    this.zoom = zoom;
  }

  // Inflates the layout, always adds it to the parent and binds its child views.
  public static NaviBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // Passing the parent with attachToRoot false lets the root's layout attributes be read against
    // the parent's LayoutParams type without attaching yet; the explicit addView below does the
    // attaching. A null parent fails at that addView with a NullPointerException.
    View rootView = inflater.inflate(R.layout.view_navi, parent, false);
    // Attachment happens before any lookup, so if a required child is missing the root is already
    // inside the parent when the exception is thrown.
    parent.addView(rootView);
    // Holds the ID of the lookup in progress; after a break it still names the view that was not
    // found, and the error message after the block relies on that.
    int id;
    // Each lookup either succeeds and moves on or breaks out of this labeled block; only the
    // return at its end leaves the method normally, so reaching the statements after the block
    // always means a required view was missing.
    missingId: {
      id = R.id.component_accident;
      // findChildViewById searches the children of rootView and yields null when no view carries
      // the ID. Its generic result is cast at this assignment, so a view of another class under
      // this ID fails here with a ClassCastException rather than the missing-view error.
      KNComponentAccidentView accident = ViewBindings.findChildViewById(rootView, id);
      // Lookups run in field order and stop at the first failure, so only one ID is ever reported:
      // with both component_accident and component_zoom absent, the message names
      // component_accident.
      if (accident == null) {
        break missingId;
      }

      id = R.id.component_around_menu;
      KNComponentAroundMenuView aroundMenu = ViewBindings.findChildViewById(rootView, id);
      if (aroundMenu == null) {
        break missingId;
      }

      id = R.id.component_bottom;
      KNComponentBottomView bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.component_bottom_menu;
      KNComponentBottomMenuView bottomMenu = ViewBindings.findChildViewById(rootView, id);
      if (bottomMenu == null) {
        break missingId;
      }

      id = R.id.component_compass;
      KNComponentCompassView compass = ViewBindings.findChildViewById(rootView, id);
      if (compass == null) {
        break missingId;
      }

      id = R.id.component_cur_direction;
      KNComponentCurDirectionView curDirection = ViewBindings.findChildViewById(rootView, id);
      if (curDirection == null) {
        break missingId;
      }

      id = R.id.component_cur_direction_popup;
      KNComponentCurDirectionPopupView curDirectionPopup = ViewBindings.findChildViewById(rootView, id);
      if (curDirectionPopup == null) {
        break missingId;
      }

      id = R.id.component_cur_position;
      KNComponentCurPositionView curPosition = ViewBindings.findChildViewById(rootView, id);
      if (curPosition == null) {
        break missingId;
      }

      id = R.id.component_custom_toast;
      KNCustomToastView customToast = ViewBindings.findChildViewById(rootView, id);
      if (customToast == null) {
        break missingId;
      }

      id = R.id.component_emergency;
      KNComponentEmergencyView emergency = ViewBindings.findChildViewById(rootView, id);
      if (emergency == null) {
        break missingId;
      }

      id = R.id.component_highway_info;
      KNComponentHighwayInfoView highwayInfo = ViewBindings.findChildViewById(rootView, id);
      if (highwayInfo == null) {
        break missingId;
      }

      id = R.id.component_highway_mode;
      KNComponentHighwayModeView highwayMode = ViewBindings.findChildViewById(rootView, id);
      if (highwayMode == null) {
        break missingId;
      }

      id = R.id.component_highway_mode_bg;
      KNComponentHighwayModeBgView highwayModeBg = ViewBindings.findChildViewById(rootView, id);
      if (highwayModeBg == null) {
        break missingId;
      }

      id = R.id.component_hipass_info;
      KNDriveHipassInfoView hipassInfo = ViewBindings.findChildViewById(rootView, id);
      if (hipassInfo == null) {
        break missingId;
      }

      id = R.id.component_info;
      KNComponentInfoView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.component_lane;
      KNDriveLaneView lane = ViewBindings.findChildViewById(rootView, id);
      if (lane == null) {
        break missingId;
      }

      id = R.id.component_map;
      KNComponentMapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.component_map_around_pin_list;
      KNComponentMapAroundPinListView mapAroundPinList = ViewBindings.findChildViewById(rootView, id);
      if (mapAroundPinList == null) {
        break missingId;
      }

      // The camera-mode field is bound to R.id.component_mapmode, an ID that differs from the
      // field name.
      id = R.id.component_mapmode;
      KNComponentMapCameraModeView mapCameraMode = ViewBindings.findChildViewById(rootView, id);
      if (mapCameraMode == null) {
        break missingId;
      }

      id = R.id.component_next_direction;
      KNComponentNextDirectionView nextDirection = ViewBindings.findChildViewById(rootView, id);
      if (nextDirection == null) {
        break missingId;
      }

      id = R.id.component_over_speed;
      KNComponentOverSpeedView overSpeed = ViewBindings.findChildViewById(rootView, id);
      if (overSpeed == null) {
        break missingId;
      }

      // The parking-lot floor component is found under R.id.component_parkinglot_button, so a
      // layout edit must keep that ID on the KNComponentParkingLotFloorView.
      id = R.id.component_parkinglot_button;
      KNComponentParkingLotFloorView parkingLotFloor = ViewBindings.findChildViewById(rootView, id);
      if (parkingLotFloor == null) {
        break missingId;
      }

      id = R.id.component_popup_info;
      KNComponentPopupInfoView popupInfo = ViewBindings.findChildViewById(rootView, id);
      if (popupInfo == null) {
        break missingId;
      }

      // Route and section info views are bound to their container IDs,
      // component_route_info_container and component_section_info_container.
      id = R.id.component_route_info_container;
      KNComponentRouteInfoView routeInfo = ViewBindings.findChildViewById(rootView, id);
      if (routeInfo == null) {
        break missingId;
      }

      id = R.id.component_section_info_container;
      KNComponentSectionInfoView sectionInfo = ViewBindings.findChildViewById(rootView, id);
      if (sectionInfo == null) {
        break missingId;
      }

      id = R.id.component_sign_first;
      KNComponentSignView signFirst = ViewBindings.findChildViewById(rootView, id);
      if (signFirst == null) {
        break missingId;
      }

      id = R.id.component_sign_second;
      KNComponentSignView signSecond = ViewBindings.findChildViewById(rootView, id);
      if (signSecond == null) {
        break missingId;
      }

      id = R.id.component_simul_drive_close_view;
      KNComponentSimulDriveCloseView simulDriveClose = ViewBindings.findChildViewById(rootView, id);
      if (simulDriveClose == null) {
        break missingId;
      }

      id = R.id.component_simul_drive_view;
      KNComponentSimulDriveView simulDrive = ViewBindings.findChildViewById(rootView, id);
      if (simulDrive == null) {
        break missingId;
      }

      id = R.id.component_speed;
      KNComponentSpeedView speed = ViewBindings.findChildViewById(rootView, id);
      if (speed == null) {
        break missingId;
      }

      id = R.id.component_traffic;
      KNComponentTrafficView traffic = ViewBindings.findChildViewById(rootView, id);
      if (traffic == null) {
        break missingId;
      }

      id = R.id.component_traffic_light;
      KNComponentTrafficLightView trafficLight = ViewBindings.findChildViewById(rootView, id);
      if (trafficLight == null) {
        break missingId;
      }

      id = R.id.component_yugo;
      KNComponentYugoView yugo = ViewBindings.findChildViewById(rootView, id);
      if (yugo == null) {
        break missingId;
      }

      // Last required view; getting past this check means all thirty-four children were found.
      id = R.id.component_zoom;
      KNComponentZoomView zoom = ViewBindings.findChildViewById(rootView, id);
      if (zoom == null) {
        break missingId;
      }

      // The cast requires view_navi's top element to be a ConstraintLayout; otherwise a
      // ClassCastException is thrown here, after all lookups have already succeeded.
      return new NaviBinding((ConstraintLayout) rootView, accident, aroundMenu, bottom, bottomMenu,
          compass, curDirection, curDirectionPopup, curPosition, customToast, emergency, highwayInfo,
          highwayMode, highwayModeBg, hipassInfo, info, lane, map, mapAroundPinList, mapCameraMode,
          nextDirection, overSpeed, parkingLotFloor, popupInfo, routeInfo, sectionInfo, signFirst,
          signSecond, simulDriveClose, simulDrive, speed, traffic, trafficLight, yugo, zoom);
    }
    // Turns the numeric ID into its resource name in the package:id/entry form, so a missing
    // compass yields a message ending in id/component_compass instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so handlers that catch only other exception types will not
    // intercept a layout that lacks a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Satisfies ViewBinding, letting code that knows only the interface reach the attached root.
   */
  @Override
  public final View getRoot() {
    return rootView;
  }
}
