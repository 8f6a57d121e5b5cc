package store.denco.assembler;

public final class R {

    public static final class string {
        private string() {}

        public static int wms_container_row_no_barcode_next = 0x7f0f0e57;

        public static int wms_container_scan_check_what = 0x7f0f0e58;

        public static int wms_container_scan_not_found = 0x7f0f0e59;

        public static int wms_container_scan_terminal = 0x7f0f0e5a;

        public static int wms_container_search_empty = 0x7f0f0e5b;

        public static int wms_container_search_hint = 0x7f0f0e5c;

        public static int wms_container_search_next = 0x7f0f0e5d;

        public static int wms_container_search_no_barcode = 0x7f0f0e5e;

        public static int wms_container_search_what = 0x7f0f0e5f;

        public static int wms_container_subtitle_awaiting = 0x7f0f0e60;

        public static int wms_container_type_pallet = 0x7f0f0e61;

        public static int wms_container_warehouse_line = 0x7f0f0e62;

        public static int wms_container_warehouse_next = 0x7f0f0e63;

        public static int wms_container_warehouse_what = 0x7f0f0e64;

        public static int wms_controls_client_degraded = 0x7f0f0e65;

        public static int wms_controls_client_inn = 0x7f0f0e66;

        public static int wms_controls_client_search_label = 0x7f0f0e67;

        public static int wms_controls_no_client_match = 0x7f0f0e68;

        public static int wms_controls_no_clients = 0x7f0f0e69;

        public static int wms_identity_qty_delta = 0x7f0f0e6a;

        public static int wms_identity_scanned_barcode = 0x7f0f0e6b;

        public static int wms_pending_all_sent = 0x7f0f0e6c;

        public static int wms_pending_attempts_suffix = 0x7f0f0e6d;

        public static int wms_pending_discard_body = 0x7f0f0e6e;

        public static int wms_pending_discard_button = 0x7f0f0e6f;

        public static int wms_pending_discard_title = 0x7f0f0e70;

        public static int wms_pending_needs_attention = 0x7f0f0e71;

        public static int wms_pending_oldest_waits = 0x7f0f0e72;

        public static int wms_pending_summary = 0x7f0f0e73;

        public static int wms_pending_title = 0x7f0f0e74;

        public static int wms_pending_waiting = 0x7f0f0e75;

        public static int wms_place_neighbour_row = 0x7f0f0e76;

        public static int wms_place_neighbour_title = 0x7f0f0e77;

        public static int wms_place_neighbour_truncated = 0x7f0f0e78;

        public static int wms_place_neighbour_unknown = 0x7f0f0e79;

        public static int wms_place_ok = 0x7f0f0e7a;

        public static int wms_putaway_back_to_tasks = 0x7f0f0e7b;

        public static int wms_putaway_bin_matches = 0x7f0f0e7c;

        public static int wms_putaway_bin_not_found = 0x7f0f0e7d;

        public static int wms_putaway_bin_value = 0x7f0f0e7e;

        public static int wms_putaway_confirm_next = 0x7f0f0e7f;

        public static int wms_putaway_confirm_what = 0x7f0f0e80;

        public static int wms_putaway_container_mode_hint = 0x7f0f0e81;

        public static int wms_putaway_container_not_found = 0x7f0f0e82;

        public static int wms_putaway_current_location = 0x7f0f0e83;

        public static int wms_putaway_done = 0x7f0f0e84;

        public static int wms_putaway_done_queued = 0x7f0f0e85;

        public static int wms_putaway_done_units = 0x7f0f0e86;

        public static int wms_putaway_empty_body = 0x7f0f0e87;

        public static int wms_putaway_empty_title = 0x7f0f0e88;

        public static int wms_putaway_manual_address_button = 0x7f0f0e89;

        public static int wms_putaway_manual_bin_check_next = 0x7f0f0e8a;

        public static int wms_putaway_manual_bin_not_found = 0x7f0f0e8b;

        public static int wms_putaway_manual_dialog_title = 0x7f0f0e8c;

        public static int wms_putaway_next_container = 0x7f0f0e8d;

        public static int wms_putaway_no_target_bin = 0x7f0f0e8e;

        public static int wms_putaway_open_task_next = 0x7f0f0e8f;

        public static int wms_putaway_open_task_what = 0x7f0f0e90;

        public static int wms_putaway_outbox_label = 0x7f0f0e91;

        public static int wms_putaway_place_container_what = 0x7f0f0e92;

        public static int wms_putaway_place_hint = 0x7f0f0e93;

        public static int wms_putaway_queued_note = 0x7f0f0e94;

        public static int wms_putaway_read_bin_what = 0x7f0f0e95;

        public static int wms_putaway_task_hint = 0x7f0f0e96;

        public static int wms_putaway_task_not_found = 0x7f0f0e97;

        public static int wms_putaway_task_title = 0x7f0f0e98;

        public static int wms_putaway_task_units = 0x7f0f0e99;

        public static int wms_putaway_task_units_target = 0x7f0f0e9a;

        public static int wms_putaway_tasks_load_what = 0x7f0f0e9b;

        public static int wms_putaway_title = 0x7f0f0e9c;

        public static int wms_putaway_wrong_bin = 0x7f0f0e9d;

        public static int wms_receiving_back_button = 0x7f0f0e9e;

        public static int wms_receiving_client_line = 0x7f0f0e9f;

        public static int wms_receiving_confirm_owner_button = 0x7f0f0ea0;

        public static int wms_receiving_done_count = 0x7f0f0ea1;

        public static int wms_receiving_done_title = 0x7f0f0ea2;

        public static int wms_receiving_empty_body = 0x7f0f0ea3;

        public static int wms_receiving_empty_title = 0x7f0f0ea4;

        public static int wms_receiving_item_not_found_next = 0x7f0f0ea5;

        public static int wms_receiving_item_not_found_what = 0x7f0f0ea6;

        public static int wms_receiving_load_what = 0x7f0f0ea7;

        public static int wms_receiving_not_found_next = 0x7f0f0ea8;

        public static int wms_receiving_not_found_what = 0x7f0f0ea9;

        public static int wms_receiving_number = 0x7f0f0eaa;

        public static int wms_receiving_offline_warning = 0x7f0f0eab;

        public static int wms_receiving_open_next = 0x7f0f0eac;

        public static int wms_receiving_open_what = 0x7f0f0ead;

        public static int wms_receiving_outbox_label = 0x7f0f0eae;

        public static int wms_receiving_own_receipt = 0x7f0f0eaf;

        public static int wms_receiving_owner_client = 0x7f0f0eb0;

        public static int wms_receiving_owner_confirmed = 0x7f0f0eb1;

        public static int wms_receiving_owner_gate_next = 0x7f0f0eb2;

        public static int wms_receiving_owner_gate_what = 0x7f0f0eb3;

        public static int wms_receiving_owner_own = 0x7f0f0eb4;

        public static int wms_receiving_owner_unconfirmed = 0x7f0f0eb5;

        public static int wms_receiving_positions_line = 0x7f0f0eb6;

        public static int wms_receiving_scan_progress = 0x7f0f0eb7;

        public static int wms_receiving_scan_what = 0x7f0f0eb8;

        public static int wms_receiving_scanned_session_line = 0x7f0f0eb9;

        public static int wms_receiving_supplier_line = 0x7f0f0eba;

        public static int wms_receiving_title = 0x7f0f0ebb;

        public static int wms_scan_manual_submit = 0x7f0f0ebc;

        public static int wms_sku_cell_reserve_suffix = 0x7f0f0ebd;

        public static int wms_sku_cells_loading = 0x7f0f0ebe;

        public static int wms_sku_cells_owners_suffix = 0x7f0f0ebf;

        public static int wms_sku_cells_summary = 0x7f0f0ec0;

        public static int wms_sku_empty_barcodes_hint = 0x7f0f0ec1;

        public static int wms_sku_empty_barcodes_title = 0x7f0f0ec2;

        public static int wms_sku_empty_cells_hint = 0x7f0f0ec3;

        public static int wms_sku_empty_cells_title = 0x7f0f0ec4;

        public static int wms_sku_section_barcodes = 0x7f0f0ec5;

        public static int wms_sku_section_cells = 0x7f0f0ec6;

        public static int wms_sku_section_full_name = 0x7f0f0ec7;

        public static int wms_status_line = 0x7f0f0ec8;

        public static int wms_stock_a11y_barcode = 0x7f0f0ec9;

        public static int wms_stock_a11y_cell = 0x7f0f0eca;

        public static int wms_stock_a11y_client = 0x7f0f0ecb;

        public static int wms_stock_a11y_shift_cell = 0x7f0f0ecc;

        public static int wms_stock_a11y_variant_name = 0x7f0f0ecd;

        public static int wms_stock_accepted_location = 0x7f0f0ece;

        public static int wms_stock_accepted_sku = 0x7f0f0ecf;

        public static int wms_stock_accepted_unit = 0x7f0f0ed0;

        public static int wms_stock_action_back_to_scan = 0x7f0f0ed1;

        public static int wms_stock_action_bind = 0x7f0f0ed2;

        public static int wms_stock_action_continue_filling = 0x7f0f0ed3;

        public static int wms_stock_action_exit = 0x7f0f0ed4;

        public static int wms_stock_action_find_by_sku = 0x7f0f0ed5;

        public static int wms_stock_action_next = 0x7f0f0ed6;

        public static int wms_stock_action_next_sku = 0x7f0f0ed7;

        public static int wms_stock_action_ok = 0x7f0f0ed8;

        public static int wms_stock_action_other_client = 0x7f0f0ed9;

        public static int wms_stock_action_other_container = 0x7f0f0eda;

        public static int wms_stock_action_other_sku = 0x7f0f0edb;

        public static int wms_stock_action_other_unit = 0x7f0f0edc;

        public static int wms_stock_action_place_unit = 0x7f0f0edd;

        public static int wms_stock_action_to_shelf = 0x7f0f0ede;

        public static int wms_stock_action_undo = 0x7f0f0edf;

        public static int wms_stock_action_undo_record = 0x7f0f0ee0;

        public static int wms_stock_action_work = 0x7f0f0ee1;

        public static int wms_stock_action_write_stock = 0x7f0f0ee2;

        public static int wms_stock_action_wrong_variant = 0x7f0f0ee3;

        public static int wms_stock_all_warehouses_available = 0x7f0f0ee4;

        public static int wms_stock_barcode_bound_to_other = 0x7f0f0ee5;

        public static int wms_stock_barcode_unavailable = 0x7f0f0ee6;

        public static int wms_stock_bind_confirm_hint = 0x7f0f0ee7;

        public static int wms_stock_bind_confirm_title = 0x7f0f0ee8;

        public static int wms_stock_bind_denied = 0x7f0f0ee9;

        public static int wms_stock_bind_failed_hint = 0x7f0f0eea;

        public static int wms_stock_bind_failed_title = 0x7f0f0eeb;

        public static int wms_stock_catalog_only = 0x7f0f0eec;

        public static int wms_stock_cells_load_failed_hint = 0x7f0f0eed;

        public static int wms_stock_cells_load_failed_title = 0x7f0f0eee;

        public static int wms_stock_cells_word_plural = 0x7f0f0eef;

        public static int wms_stock_cells_word_singular = 0x7f0f0ef0;

        public static int wms_stock_check_barcode_failed_title = 0x7f0f0ef1;

        public static int wms_stock_client_label = 0x7f0f0ef2;

        public static int wms_stock_clients_denied = 0x7f0f0ef3;

        public static int wms_stock_clients_unreachable = 0x7f0f0ef4;

        public static int wms_stock_close_dialog_first = 0x7f0f0ef5;

        public static int wms_stock_commit_outcome_queued_detail = 0x7f0f0ef6;

        public static int wms_stock_commit_outcome_synced_detail = 0x7f0f0ef7;

        public static int wms_stock_commit_outcome_text = 0x7f0f0ef8;

        public static int wms_stock_counting_word_typed = 0x7f0f0ef9;

        public static int wms_stock_duplicate_hint = 0x7f0f0efa;

        public static int wms_stock_exit_confirm_body = 0x7f0f0efb;

        public static int wms_stock_exit_confirm_title = 0x7f0f0efc;

        public static int wms_stock_fallback_location_word = 0x7f0f0efd;

        public static int wms_stock_feed_before_sum = 0x7f0f0efe;

        public static int wms_stock_feed_contents_empty = 0x7f0f0eff;

        public static int wms_stock_feed_just_now = 0x7f0f0f00;

        public static int wms_stock_feed_placed_empty = 0x7f0f0f01;

        public static int wms_stock_feed_placed_here = 0x7f0f0f02;

        public static int wms_stock_feed_rest = 0x7f0f0f03;

        public static int wms_stock_feed_show_contents = 0x7f0f0f04;

        public static int wms_stock_feed_today = 0x7f0f0f05;

        public static int wms_stock_feed_today_sum = 0x7f0f0f06;

        public static int wms_stock_feed_was_before = 0x7f0f0f07;

        public static int wms_stock_hint_rescan_box = 0x7f0f0f08;

        public static int wms_stock_hint_rescan_box_retry = 0x7f0f0f09;

        public static int wms_stock_in_location_available = 0x7f0f0f0a;

        public static int wms_stock_lifecycle_cancelled = 0x7f0f0f0b;

        public static int wms_stock_lifecycle_consumed = 0x7f0f0f0c;

        public static int wms_stock_lifecycle_rejected = 0x7f0f0f0d;

        public static int wms_stock_lifecycle_shipped = 0x7f0f0f0e;

        public static int wms_stock_location_not_found = 0x7f0f0f0f;

        public static int wms_stock_location_not_found_for_placement = 0x7f0f0f10;

        public static int wms_stock_location_not_found_for_write = 0x7f0f0f11;

        public static int wms_stock_location_placeholder = 0x7f0f0f12;

        public static int wms_stock_manual_field = 0x7f0f0f13;

        public static int wms_stock_missing_data = 0x7f0f0f14;

        public static int wms_stock_missing_location = 0x7f0f0f15;

        public static int wms_stock_mode_container_detail = 0x7f0f0f16;

        public static int wms_stock_mode_container_title = 0x7f0f0f17;

        public static int wms_stock_mode_group_place = 0x7f0f0f18;

        public static int wms_stock_mode_group_qty = 0x7f0f0f19;

        public static int wms_stock_mode_heading = 0x7f0f0f1a;

        public static int wms_stock_mode_move_detail = 0x7f0f0f1b;

        public static int wms_stock_mode_move_title = 0x7f0f0f1c;

        public static int wms_stock_mode_shelf_detail = 0x7f0f0f1d;

        public static int wms_stock_mode_shelf_title = 0x7f0f0f1e;

        public static int wms_stock_mode_word_move = 0x7f0f0f1f;

        public static int wms_stock_mode_word_shelf = 0x7f0f0f20;

        public static int wms_stock_move_unit_recorded_detail = 0x7f0f0f21;

        public static int wms_stock_no_data = 0x7f0f0f22;

        public static int wms_stock_no_scanner_note = 0x7f0f0f23;

        public static int wms_stock_nothing_to_undo = 0x7f0f0f24;

        public static int wms_stock_now_in_location = 0x7f0f0f25;

        public static int wms_stock_now_in_location_pending = 0x7f0f0f26;

        public static int wms_stock_on_warehouse = 0x7f0f0f27;

        public static int wms_stock_owners_note = 0x7f0f0f28;

        public static int wms_stock_pick_client_heading = 0x7f0f0f29;

        public static int wms_stock_pick_owner_before_write = 0x7f0f0f2a;

        public static int wms_stock_pick_owner_first = 0x7f0f0f2b;

        public static int wms_stock_place_into_unit = 0x7f0f0f2c;

        public static int wms_stock_place_unit_failed_title = 0x7f0f0f2d;

        public static int wms_stock_placing_hint = 0x7f0f0f2e;

        public static int wms_stock_qty_heading = 0x7f0f0f2f;

        public static int wms_stock_qty_onetap_detail = 0x7f0f0f30;

        public static int wms_stock_qty_onetap_title = 0x7f0f0f31;

        public static int wms_stock_qty_suffix = 0x7f0f0f32;

        public static int wms_stock_qty_suffix_dot = 0x7f0f0f33;

        public static int wms_stock_qty_typed_detail = 0x7f0f0f34;

        public static int wms_stock_qty_typed_title = 0x7f0f0f35;

        public static int wms_stock_read_unit_failed_title = 0x7f0f0f36;

        public static int wms_stock_resume_owner_question = 0x7f0f0f37;

        public static int wms_stock_scan_location_move_heading = 0x7f0f0f38;

        public static int wms_stock_scan_location_place_heading = 0x7f0f0f39;

        public static int wms_stock_scan_unit_move_heading = 0x7f0f0f3a;

        public static int wms_stock_search_empty_hint = 0x7f0f0f3b;

        public static int wms_stock_search_empty_title = 0x7f0f0f3c;

        public static int wms_stock_search_failed_hint = 0x7f0f0f3d;

        public static int wms_stock_search_failed_title = 0x7f0f0f3e;

        public static int wms_stock_search_field_label = 0x7f0f0f3f;

        public static int wms_stock_search_heading = 0x7f0f0f40;

        public static int wms_stock_search_pending_note = 0x7f0f0f41;

        public static int wms_stock_shift_counter_label = 0x7f0f0f42;

        public static int wms_stock_shift_empty = 0x7f0f0f43;

        public static int wms_stock_shift_unreadable = 0x7f0f0f44;

        public static int wms_stock_sku_into_held_unit = 0x7f0f0f45;

        public static int wms_stock_sku_no_barcode = 0x7f0f0f46;

        public static int wms_stock_sku_not_found_by_barcode = 0x7f0f0f47;

        public static int wms_stock_sku_not_in_warehouse = 0x7f0f0f48;

        public static int wms_stock_status_rejected = 0x7f0f0f49;

        public static int wms_stock_status_suspected_duplicate = 0x7f0f0f4a;

        public static int wms_stock_status_undone = 0x7f0f0f4b;

        public static int wms_stock_strip_total = 0x7f0f0f4c;

        public static int wms_stock_switched_to_shelf = 0x7f0f0f4d;

        public static int wms_stock_switched_to_shelf_empty_hands = 0x7f0f0f4e;

        public static int wms_stock_switched_to_unit = 0x7f0f0f4f;

        public static int wms_stock_target_changed = 0x7f0f0f50;

        public static int wms_stock_undo_dialog_hint = 0x7f0f0f51;

        public static int wms_stock_undo_dialog_title = 0x7f0f0f52;

        public static int wms_stock_undo_failed_hint = 0x7f0f0f53;

        public static int wms_stock_undo_failed_title = 0x7f0f0f54;

        public static int wms_stock_undo_reason_custom_label = 0x7f0f0f55;

        public static int wms_stock_undo_reason_duplicate = 0x7f0f0f56;

        public static int wms_stock_undo_reason_too_short = 0x7f0f0f57;

        public static int wms_stock_undo_reason_wrong_location = 0x7f0f0f58;

        public static int wms_stock_undo_reason_wrong_qty = 0x7f0f0f59;

        public static int wms_stock_undo_reason_wrong_sku = 0x7f0f0f5a;

        public static int wms_stock_unit_arrow_location = 0x7f0f0f5b;

        public static int wms_stock_unit_awaiting_putaway_detail = 0x7f0f0f5c;

        public static int wms_stock_unit_awaiting_putaway_text = 0x7f0f0f5d;

        public static int wms_stock_unit_closed = 0x7f0f0f5e;

        public static int wms_stock_unit_in_hand_need_location = 0x7f0f0f5f;

        public static int wms_stock_unit_label = 0x7f0f0f60;

        public static int wms_stock_unit_moved_title = 0x7f0f0f61;

        public static int wms_stock_unit_not_found = 0x7f0f0f62;

        public static int wms_stock_unit_not_found_for_placement = 0x7f0f0f63;

        public static int wms_stock_unit_not_read = 0x7f0f0f64;

        public static int wms_stock_unit_placed_next_detail = 0x7f0f0f65;

        public static int wms_stock_unit_placed_not_reloaded = 0x7f0f0f66;

        public static int wms_stock_unit_placed_scan_sku_detail = 0x7f0f0f67;

        public static int wms_stock_unit_placeholder = 0x7f0f0f68;

        public static int wms_stock_unit_prior_content = 0x7f0f0f69;

        public static int wms_stock_unit_progress = 0x7f0f0f6a;

        public static int wms_stock_warehouse_wide_available = 0x7f0f0f6b;

        public static int wms_stock_warehouse_wide_no_count = 0x7f0f0f6c;

        public static int wms_stock_warehouse_wide_with_count = 0x7f0f0f6d;

        public static int wms_stock_word_client = 0x7f0f0f6e;

        public static int wms_stock_write_in_progress = 0x7f0f0f6f;

        public static int wms_stock_writing = 0x7f0f0f70;

        public static int workbench_load_error_title = 0x7f0f0f71;

        public static int workbench_no_order_selected = 0x7f0f0f72;

        public static int workbench_scan_desc = 0x7f0f0f73;

        public static int zone_b_empty = 0x7f0f0f74;

        public static int zone_b_error = 0x7f0f0f75;

        public static int zone_b_loading = 0x7f0f0f76;

        public static int zone_b_nolink = 0x7f0f0f77;

        public static int zone_b_not = 0x7f0f0f78;

        public static int zone_b_stale = 0x7f0f0f79;

        public static int zone_btn_again = 0x7f0f0f7a;

        public static int zone_btn_download = 0x7f0f0f7b;

        public static int zone_btn_later = 0x7f0f0f7c;

        public static int zone_btn_loading = 0x7f0f0f7d;

        public static int zone_btn_putback = 0x7f0f0f7e;

        public static int zone_btn_regular = 0x7f0f0f7f;

        public static int zone_btn_release = 0x7f0f0f80;

        public static int zone_btn_rozysk = 0x7f0f0f81;

        public static int zone_btn_send_done = 0x7f0f0f82;

        public static int zone_btn_sendnow = 0x7f0f0f83;

        public static int zone_btn_start = 0x7f0f0f84;

        public static int zone_c_cancelled = 0x7f0f0f85;

        public static int zone_c_cancelled_sub = 0x7f0f0f86;

        public static int zone_c_colleague = 0x7f0f0f87;

        public static int zone_c_colleague_sub = 0x7f0f0f88;

        public static int zone_c_failed = 0x7f0f0f89;

        public static int zone_c_failed_sub = 0x7f0f0f8a;

        public static int zone_c_short = 0x7f0f0f8b;

        public static int zone_c_short_sub = 0x7f0f0f8c;

        public static int zone_done_fold = 0x7f0f0f8d;

        public static int zone_h_corrupt = 0x7f0f0f8e;

        public static int zone_h_empty = 0x7f0f0f8f;

        public static int zone_h_error = 0x7f0f0f90;

        public static int zone_h_loading = 0x7f0f0f91;

        public static int zone_h_nolink = 0x7f0f0f92;

        public static int zone_h_not = 0x7f0f0f93;

        public static int zone_h_ready = 0x7f0f0f94;

        public static int zone_h_stale = 0x7f0f0f95;

        public static int zone_holding = 0x7f0f0f96;

        public static int zone_more_below = 0x7f0f0f97;

        public static int zone_name = 0x7f0f0f98;

        public static int zone_nearest = 0x7f0f0f99;

        public static int zone_need_link = 0x7f0f0f9a;

        public static int zone_over_box_1 = 0x7f0f0f9b;

        public static int zone_over_box_2 = 0x7f0f0f9c;

        public static int zone_release_q = 0x7f0f0f9d;

        public static int zone_release_yes = 0x7f0f0f9e;

        public static int zone_resolved_back = 0x7f0f0f9f;

        public static int zone_resolved_rozysk = 0x7f0f0fa0;

        public static int zone_scan_not_in_snapshot = 0x7f0f0fa1;

        public static int zone_sticker = 0x7f0f0fa2;

        public static int zone_strip_decide = 0x7f0f0fa3;

        public static int zone_strip_done = 0x7f0f0fa4;

        public static int zone_strip_off = 0x7f0f0fa5;

        public static int zone_strip_off_q = 0x7f0f0fa6;

        public static int zone_strip_off_q_short = 0x7f0f0fa7;

        public static int zone_strip_off_until = 0x7f0f0fa8;

        public static int zone_strip_send = 0x7f0f0fa9;

        public static int zone_sub_again = 0x7f0f0faa;

        public static int zone_sub_decide = 0x7f0f0fab;

        public static int zone_sub_empty = 0x7f0f0fac;

        public static int zone_sub_left = 0x7f0f0fad;

        public static int zone_sub_nolink = 0x7f0f0fae;

        public static int zone_sub_not_downloaded = 0x7f0f0faf;

        public static int zone_sub_waiting = 0x7f0f0fb0;

        public static int zone_sum_all = 0x7f0f0fb1;

        public static int zone_sum_decide = 0x7f0f0fb2;

        public static int zone_sum_title = 0x7f0f0fb3;

        public static int zone_tile_boxes = 0x7f0f0fb4;

        public static int zone_tile_lines = 0x7f0f0fb5;

        public static int zone_tile_orders = 0x7f0f0fb6;

        public static int zone_tile_pallets = 0x7f0f0fb7;

        public static int zone_title_downloaded = 0x7f0f0fb8;

        public static int zone_title_stale = 0x7f0f0fb9;

        public static int zone_until_today = 0x7f0f0fba;

        public static int zone_until_tomorrow = 0x7f0f0fbb;

        public static int zone_when = 0x7f0f0fbc;
    }

    public static final class style {
        private style() {}

        public static int Theme_Assembler = 0x7f10010e;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 0x7f120000;
    }
}
