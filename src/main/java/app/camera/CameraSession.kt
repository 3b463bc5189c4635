package app.camera

import channels.MethodReply

/** A camera start request; its reply is answered once, with the started camera or the failure. */
class CameraSession(var startReply: MethodReply?)
