// Called by MelmeToQRShopAndroidActivity.sendJavascript with a pushed event.
function GCM_Event(event) {
  document.getElementById("event").textContent = JSON.stringify(event);
}
