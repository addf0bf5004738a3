/* Page half of the JavaScript bridge (see JavaScriptHandler). Loaded in <head>. */
var LETRA = /[A-Za-z0-9\u00C0-\u00D6\u00D8-\u00F6\u00F8-\u024F]/;

function llamar(metodo, valor) {
    try {
        if (typeof MyHandler !== 'undefined' && MyHandler && MyHandler[metodo]) {
            MyHandler[metodo](String(valor));
        }
    } catch (e) {}
}

function tieneClase(el, c) {
    return (' ' + (el.className || '') + ' ').indexOf(' ' + c + ' ') >= 0;
}

function ponerClase(el, c, si) {
    var limpia = (' ' + (el.className || '') + ' ').replace(' ' + c + ' ', ' ');
    el.className = (si ? limpia + c : limpia).replace(/^\s+|\s+$/g, '');
}

function texto(el) {
    return (el.textContent || '').replace(/\uE000/g, '\u2012\u0301')
        .replace(/\s+/g, ' ').replace(/^\s+|\s+$/g, '');
}

function limpiarPalabra(s) {
    return s.replace(/^[^A-Za-z0-9\u00C0-\u024F]+|[^A-Za-z0-9\u00C0-\u024F]+$/g, '');
}

function subir(el, prueba) {
    while (el && el.nodeType !== 1) { el = el.parentNode; }
    while (el && el.nodeType === 1) {
        if (prueba(el)) { return el; }
        el = el.parentNode;
    }
    return null;
}

function irA(id) {
    var el = id ? document.getElementById(id) : null;
    if (el) { el.scrollIntoView(true); }
    return !!el;
}

function font_size(n) {
    var b = document.body, i;
    n = parseInt(n, 10);
    if (!b || isNaN(n)) { return; }
    n = Math.max(0, Math.min(2, n));
    for (i = 0; i < 3; i++) { ponerClase(b, 'tam' + i, i === n); }
}

function posicionar(id) {
    if (!irA(id)) { llamar('toastJS', 'No se encuentra esa forma en la p\u00E1gina.'); }
}

function preparar(modoNoche, tamano, ancla) {
    var obj = {id: null, header: null, conjugacion: [], formas: [], envios: []};
    try {
        var b = document.body, art, h, l, i;
        if (b) { ponerClase(b, 'noche', modoNoche == 1); }
        font_size(tamano);
        if (ancla) { irA(ancla); }
        art = document.getElementsByTagName('article')[0];
        if (art) {
            obj.id = art.id || null;
            h = art.getElementsByTagName('header')[0];
            if (h) { obj.header = h.innerHTML.replace(/^\s+|\s+$/g, ''); }
        }
        l = document.querySelectorAll('a[data-conjugacion]');
        for (i = 0; i < l.length; i++) {
            obj.conjugacion.push({header: texto(l[i]), id: l[i].getAttribute('data-conjugacion')});
        }
        l = document.querySelectorAll('p.k');
        for (i = 0; i < l.length; i++) {
            obj.formas.push({forma: texto(l[i]), id: l[i].id});
        }
        l = document.querySelectorAll('p.l a[href]');
        for (i = 0; i < l.length; i++) {
            obj.envios.push({envio: texto(l[i]), href: l[i].getAttribute('href')});
        }
    } catch (e) {}
    llamar('enviar', JSON.stringify(obj));
}

/* The word under the tap point as {nodo, ini, fin, palabra}, or null. */
function palabraEn(x, y) {
    var r, nodo, s, ini, fin, rects, i, q;
    if (!document.caretRangeFromPoint) { return null; }
    r = document.caretRangeFromPoint(x, y);
    if (!r || r.startContainer.nodeType !== 3) { return null; }
    nodo = r.startContainer;
    s = nodo.data;
    ini = fin = r.startOffset;
    while (ini > 0 && LETRA.test(s.charAt(ini - 1))) { ini--; }
    while (fin < s.length && LETRA.test(s.charAt(fin))) { fin++; }
    if (fin <= ini) { return null; }
    q = document.createRange();
    q.setStart(nodo, ini);
    q.setEnd(nodo, fin);
    rects = q.getClientRects();
    for (i = 0; i < rects.length; i++) {
        if (x >= rects[i].left - 2 && x <= rects[i].right + 2 &&
                y >= rects[i].top - 2 && y <= rects[i].bottom + 2) {
            return {nodo: nodo, ini: ini, palabra: s.substring(ini, fin)};
        }
    }
    return null;
}

function esNumero(el) {
    var p = el.parentNode;
    if (!p || p.nodeType !== 1 || p.tagName !== 'P' || !tieneClase(p, 'j')) { return false; }
    return tieneClase(el, 'n') ||
        (el === p.firstElementChild && /^\s*\d+\.?\s*$/.test(el.textContent));
}

document.addEventListener('click', function (e) {
    var t = e.target, el, v, p;
    el = subir(t, function (x) { return x.tagName === 'ABBR'; });
    if (el) { e.preventDefault(); llamar('abr', el.getAttribute('title') || texto(el)); return; }
    el = subir(t, function (x) { return x.hasAttribute('data-ids'); });
    if (el) { e.preventDefault(); llamar('fetch', el.getAttribute('data-ids')); return; }
    el = subir(t, function (x) { return x.hasAttribute('data-conjugacion'); });
    if (el) { e.preventDefault(); return; }
    el = subir(t, function (x) { return x.tagName === 'A' && x.hasAttribute('href'); });
    if (el) {
        v = el.getAttribute('href');
        if (v.charAt(0) === '#') { e.preventDefault(); posicionar(v.substring(1)); }
        else if (!/^[a-z][a-z0-9+.\-]*:/i.test(v)) { e.preventDefault(); llamar('href', v); }
        return;
    }
    el = subir(t, esNumero);
    if (el) {
        p = el.parentNode;
        llamar('compartir', JSON.stringify({anchor: p.id, texto: texto(p)}));
        return;
    }
    el = subir(t, function (x) { return x.tagName === 'A' && tieneClase(x, 'a'); });
    if (el) {
        e.preventDefault();
        v = limpiarPalabra(texto(el));
        if (v) { llamar('ids', v); }
        return;
    }
    p = subir(t, function (x) { return x.tagName === 'P' && tieneClase(x, 'j'); });
    v = p ? palabraEn(e.clientX, e.clientY) : null;
    if (!v) { return; }
    if (/^\d+$/.test(v.palabra)) {
        /* A number written as plain text at the start of the sense is its sense number. */
        if (v.nodo === p.firstChild && /^\s*$/.test(v.nodo.data.substring(0, v.ini))) {
            llamar('compartir', JSON.stringify({anchor: p.id, texto: texto(p)}));
        }
        return;
    }
    llamar('ids', v.palabra);
}, false);
