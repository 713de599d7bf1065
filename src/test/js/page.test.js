const test = require('node:test');
const assert = require('node:assert');
const fs = require('fs');
const { JSDOM } = require('jsdom');

const html = fs.readFileSync(__dirname + '/../../main/assets/www/index.html', 'utf8');

// The page as the WebView loads it, with a JSInterface that records each call; the word is ALMA.
function open() {
  const calls = [];
  const dom = new JSDOM(html, {
    url: 'http://localhost/', runScripts: 'dangerously',
    beforeParse(w) {
      w.Math.random = () => 0;
      w.JSInterface = { domyAd: () => calls.push('ad'), vibrate: ms => calls.push(ms),
        closeApp: () => calls.push('close') };
    }
  });
  const w = dom.window, $ = id => w.document.getElementById(id);
  const guess = l => [...$('betuk').children].find(b => b.textContent == l).click();
  return { w, $, calls, guess };
}

test('a round: hit, misses with and without vibration, loss, then a win', () => {
  const { w, $, calls, guess } = open();
  assert.deepStrictEqual(calls, ['ad']);
  guess('A');
  assert.strictEqual($('szo').textContent, 'A _ _ A');
  w.changerezges(true);
  guess('B');
  w.changerezges(false);
  guess('C');
  assert.deepStrictEqual(calls, ['ad', 300]);
  assert.strictEqual($('hibak').querySelectorAll('.on').length, 2);
  ['D', 'E', 'F'].forEach(guess);
  assert.strictEqual($('uzenet').textContent, '');
  guess('G');
  assert.strictEqual($('uzenet').textContent, 'Vesztettél! A szó: ALMA');
  assert.ok([...$('betuk').children].every(b => b.disabled));
  w.document.querySelector('#jatek button').click();
  assert.deepStrictEqual(calls, ['ad', 300, 'ad']);
  ['A', 'L', 'M'].forEach(guess);
  assert.strictEqual($('uzenet').textContent, 'Nyertél! A szó: ALMA');
});

test('back key closes help, then the app', () => {
  const { w, $, calls } = open();
  w.openHelp();
  w.onBackKeyDown();
  assert.ok($('sugo').hidden);
  w.onBackKeyDown();
  assert.deepStrictEqual(calls, ['ad', 'close']);
});
