/* MRAID 2.0 API for the ad WebView (MraidAdController injects it). Commands go to the native side one at a
 * time as mraid://{"functionName":..,"args":{..}} through a hidden frame, the next after
 * mraidbridge.nativeCallComplete; state comes back through mraidbridge.fireChangeEvent. */
(function () {
	var state = 'loading', viewable = false, placementType = 'inline', ready = false,
		screenSize = {width: 0, height: 0}, size = {width: 0, height: 0}, supports = {},
		expandProperties = {useCustomClose: false, isModal: true}, resizeProperties,
		orientationProperties = {allowOrientationChange: true, forceOrientation: 'none'},
		listeners = {}, queue = [], busy = false, frame;

	function copy(o) {
		var r = {};
		for (var k in o) r[k] = o[k];
		return r;
	}

	function fire(event) {
		var args = Array.prototype.slice.call(arguments, 1), l = (listeners[event] || []).slice();
		for (var i = 0; i < l.length; i++) {
			try { l[i].apply(null, args); } catch (e) { if (event !== 'error') fire('error', e.message, event); }
		}
	}

	function flush() {
		if (busy || !queue.length) return;
		busy = true;
		if (!frame) {
			frame = document.createElement('iframe');
			frame.style.display = 'none';
			(document.body || document.documentElement).appendChild(frame);
		}
		frame.src = queue[0];
	}

	function send(name, args) {
		queue.push('mraid://' + JSON.stringify({functionName: name, args: args || {}}));
		flush();
	}

	window.mraidbridge = {
		fireChangeEvent: function (p) {
			if (p.screenSize) screenSize = p.screenSize;
			if (p.supports) supports = p.supports;
			if (p.placementType) placementType = p.placementType;
			if (p.orientationProperties) orientationProperties = p.orientationProperties;
			if (p.state && p.state !== state) fire('stateChange', state = p.state);
			if (p.viewable !== undefined && p.viewable !== viewable) fire('viewableChange', viewable = p.viewable);
			if (p.sizeChange && (p.sizeChange.width !== size.width || p.sizeChange.height !== size.height)) {
				size = p.sizeChange;
				fire('sizeChange', size.width, size.height);
			}
		},
		fireReadyEvent: function () {
			// Commands sent before the first ready may have gone unanswered: send the pending one again.
			// The SDK starts MRAID again on later page loads; the page hears ready once.
			if (!ready) {
				ready = true;
				busy = false;
				flush();
				fire('ready');
			}
		},
		nativeCallComplete: function (command) {
			queue.shift();
			busy = false;
			flush();
		}
	};

	window.mraid = {
		getVersion: function () { return '2.0'; },
		getState: function () { return state; },
		getPlacementType: function () { return placementType; },
		isViewable: function () { return viewable; },
		getScreenSize: function () { return copy(screenSize); },
		getMaxSize: function () { return copy(screenSize); },
		supports: function (feature) { return supports[feature] === true; },
		addEventListener: function (event, listener) {
			(listeners[event] = listeners[event] || []).push(listener);
		},
		removeEventListener: function (event, listener) {
			var l = listeners[event] || [], i = l.indexOf(listener);
			if (listener === undefined) delete listeners[event];
			else if (i >= 0) l.splice(i, 1);
		},
		open: function (url) { send('open', {url: url}); },
		close: function () { send('close'); },
		expand: function () {
			send('expand', {shouldUseCustomClose: String(expandProperties.useCustomClose === true),
				lockOrientation: String(expandProperties.lockOrientation === true || !orientationProperties.allowOrientationChange)});
		},
		resize: function () { send('resize'); },
		useCustomClose: function (use) {
			expandProperties.useCustomClose = use;
			send('usecustomclose', {shouldUseCustomClose: String(use === true)});
		},
		setExpandProperties: function (p) {
			for (var k in p) expandProperties[k] = p[k];
			send('setExpandProperties', p);
		},
		getExpandProperties: function () {
			var p = copy(expandProperties);
			if (p.width === undefined) p.width = screenSize.width;
			if (p.height === undefined) p.height = screenSize.height;
			return p;
		},
		setResizeProperties: function (p) {
			resizeProperties = copy(p);
			send('setResizeProperties', {resizeProperties: p});
		},
		getResizeProperties: function () { return resizeProperties && copy(resizeProperties); },
		setOrientationProperties: function (p) {
			for (var k in p) orientationProperties[k] = p[k];
			send('setOrientationProperties', {orientationProperties: orientationProperties});
		},
		getOrientationProperties: function () { return copy(orientationProperties); },
		createCalendarEvent: function (p) {
			var a = {}, keys = ['start', 'end', 'location', 'summary', 'description'];
			for (var i = 0, v; i < keys.length; i++) {
				v = p[keys[i]];
				a[keys[i]] = v === undefined ? '' : String(v instanceof Date ? v.getTime() : v);
			}
			send('createCalendarEvent', a);
		},
		playVideo: function (uri) { send('playVideo', {uri: uri}); },
		storePicture: function (uri) { send('storePicture', {uri: uri}); }
	};
})();
