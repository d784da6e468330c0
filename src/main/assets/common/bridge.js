/* Shared by the app's bundled pages. They talk to the app only through its bridge (pokemonBgm, from
   BrowserActivity or BbsFragment) and to the server at the addresses getInterface gives. */
var app = window.pokemonBgm;
var root = document.currentScript.src.replace(/common\/bridge\.js.*$/, '');
if (app.jsIsNightMode()) document.documentElement.className = 'night';

function query(name) {
  var m = new RegExp('[?&]' + name + '=([^&#]*)').exec(location.search);
  return m ? decodeURIComponent(m[1]) : '';
}

/* The form fields that tell the server who is signed in, with more fields added. */
function session(more) {
  var fields = {uid: app.getUserInfo('uid'), android_token: app.getUserInfo('androidToken')};
  for (var k in more || {}) fields[k] = more[k];
  return fields;
}

/* Posts fields (a form, maybe empty) to url; done gets the answer. A refusal ({code: not 1, msg})
   or a failure is shown instead. Always POST: the app's WebView would answer a GET from its cache. */
function request(url, fields, done) {
  var xhr = new XMLHttpRequest();
  xhr.open('POST', url);
  xhr.onload = function () {
    var reply = null;
    try { reply = JSON.parse(xhr.responseText); } catch (e) {}
    if (reply === null) say('The server gave no answer');
    else if (reply.code !== undefined && reply.code != 1) say(reply.msg);
    else done(reply);
  };
  xhr.onerror = function () { say('Network connection failed'); };
  var body = [];
  for (var k in fields) if (fields[k] !== null) body.push(k + '=' + encodeURIComponent(fields[k]));
  xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
  xhr.send(body.join('&'));
}

/* request() to the address of a GetHttpInterface method (getInterface with the name only, the
   form both bridges offer). */
function call(method, fields, done) {
  request(app.getInterface(method), fields, done);
}

function say(text) {
  app.toastMsg(text);
  var note = document.getElementById('note');
  if (note) note.textContent = text;
}

function el(tag, cls, text) {
  var e = document.createElement(tag);
  if (cls) e.className = cls;
  if (text !== undefined) e.textContent = text;
  return e;
}

function img(src, cls) {
  var i = el('img', cls || 'thumb');
  if (src && src != 'null') i.src = src;
  return i;
}

function button(text, onclick) {
  var b = el('button', '', text);
  b.onclick = function (e) { e.stopPropagation(); onclick(); };
  return b;
}

function count(n, word) {
  return n + ' ' + word + (n == 1 ? '' : 's');
}

function day(seconds) {
  return new Date(seconds * 1000).toLocaleDateString();
}

/* A row: picture, title, line below, and what a tap does. */
function row(box, picture, title, line, onclick) {
  var r = el('div', 'row');
  if (picture !== null) r.appendChild(img(picture));
  var text = el('div', 'grow');
  text.appendChild(el('b', '', title));
  if (line) text.appendChild(el('div', 'small', line));
  r.appendChild(text);
  if (onclick) r.onclick = onclick;
  box.appendChild(r);
  return r;
}

function empty(box, list, text) {
  box.innerHTML = '';
  if (!list.length) box.appendChild(el('p', 'small', text || 'Nothing here yet.'));
  return list;
}

/* Opens another bundled page (path from the assets' root) in a new window of the app. */
function openPage(path) {
  app.startNewWindow(root + path);
}

/* Pages of the signed-in user: false, and a sign-in button, while nobody is signed in. */
function signedIn() {
  if (app.checkLoginState()) return true;
  document.body.appendChild(el('p', '', 'Please sign in first.'));
  document.body.appendChild(button('Sign in', function () {
    app.startLogin();
    setInterval(function () { if (app.checkLoginState()) location.reload(); }, 1000);
  }));
  return false;
}

/* Songs (Track objects): a tap plays one in the app's player, the button opens its song menu. */
function songs(box, tracks) {
  var json = JSON.stringify(tracks);
  app.addTempMusic(json);
  empty(box, tracks, 'No songs.').forEach(function (t, i) {
    var r = row(box, t.cover, t.name, t.is_copyright == 0 ? 'Cannot be played' : '', function () {
      app.addTempMusic(json);
      app.playMusic(i);
    });
    r.appendChild(button('...', function () { app.startMusicMenu(i); }));
  });
}

function posts(box, list) {
  empty(box, list, 'No posts.').forEach(function (p) {
    row(box, p.cover1, p.title, p.user_name + ' \u00b7 ' + day(p.time), function () {
      openPage('bbs/detail.html?id=' + p.id);
    });
  });
}

function people(box, list, action, act) {
  empty(box, list, 'No users.').forEach(function (u) {
    var r = row(box, u.head_portrait, u.user_name, u.level + ' ' + u.personal_card_brief);
    if (action) r.appendChild(button(action, function () { act(u); }));
  });
}

/* One song list and its songs (getSongListDetail), for song_list / my_song_list detail pages. */
function songList(fields) {
  call('getSongListDetail', fields, function (reply) {
    var list = reply.data;
    document.title = list.name;
    document.getElementById('head').appendChild(img(list.cover, 'cover'));
    document.getElementById('name').textContent = list.name;
    document.getElementById('brief').textContent = [list.brief, list.user_name && 'by ' + list.user_name].filter(Boolean).join(' \u00b7 ');
    songs(document.getElementById('songs'), list.tracks);
  });
}

/* A form that makes a new song list of the signed-in user, then runs done. */
function newList(box, done) {
  var name = el('input');
  name.placeholder = 'New song list';
  box.appendChild(name);
  box.appendChild(button('Create', function () {
    call('createSongList', session({name: name.value}), function (reply) {
      say(reply.msg);
      name.value = '';
      done();
    });
  }));
}
