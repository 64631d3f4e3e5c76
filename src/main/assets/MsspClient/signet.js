// The SDK pages' bridge: each request goes to the signing screen as
// window.signet.transmit(type, json, callbackId), the JSON carrying its type. A refused request is
// answered with signetCallBack(callbackId, {errCode, errMsg}).
var signetRequests = 0;

function send(type, data) {
  data.type = type;
  document.getElementById('error').innerText = '';
  window.signet.transmit(type, JSON.stringify(data), String(++signetRequests));
}

function value(id) {
  return document.getElementById(id).value.trim();
}

function cancel() {
  send('cancel', {});
}

function signetCallBack(callbackId, result) {
  document.getElementById('error').innerText = result.errMsg;
}
